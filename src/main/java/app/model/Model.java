/*
 * Loads an M3G scene from a byte array, keeps the first World found in it, textures every mesh
 * under that world, and detaches one mesh from the world while keeping its world-space placement.
 * update animates that mesh to the wall-clock time and renders it through Engine with animator as
 * the model matrix. acquireInstance hands out meshes that share that mesh's vertex and index
 * buffers but own their appearance and material, reusing any pooled mesh that has no parent.
 * update and acquireInstance both read mesh, so the constructor must have found one first.
 */
package app.model;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class Model {
    public Mesh mesh;
    public Matrix4 animator;
    
    public World world;
    
    private long animTime;
    
    public Vector meshPool; // vector con todas las intancias que hemos ido creando de este modelo

    public Model(byte[] data, TextureLoader[] textureLoader) {
        if (data == null || textureLoader == null) {
            System.out.println();
        }

        Object3D[] objects = null;
        
        world = null;
        
        try {
            // Only IOException is caught; on failure objects stays null, so world stays null and
            // no texturing or mesh lookup happens.
            objects = Loader.load(data, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        // If loading fails, objects stays null and no world is found.
        for(int i = 0; objects != null && i < objects.length; ++i) {
            if(objects[i] instanceof World) {
                world = (World)objects[i];
                break;
            }
        }
        
        // TODO si hay mas de una textura, se aplica la primera a todas las caras
        if(textureLoader != null && world != null) {
            // Only the first loader is used, so textureLoader needs at least one element.
            applyTextureRecursive(world, textureLoader[0]);
        }
        
        // The first direct child that is a Group or a Mesh decides the result and ends the loop;
        // for a Group, its first child is taken and must be a Mesh for the cast to succeed.
        for(int i = 0; world != null && i < world.getChildCount(); ++i) {
            if(world.getChild(i) instanceof Group) {
                // cargamos la malla
                Group group = (Group)(world.getChild(i));
                if(0 < group.getChildCount()){
                    mesh = (Mesh)(group.getChild(0));
                    
                    Transform transformMesh = new Transform();
                    // getTransformTo composes the transforms between the mesh and world, so
                    // storing it as the local transform keeps the mesh at the same world position
                    // once it no longer has that parent.
                    mesh.getTransformTo(world, transformMesh);
                    mesh.setTransform(transformMesh);
                    world.removeChild(mesh);
                }
                break;
            }
            else if(world.getChild(i) instanceof Mesh) {
                mesh = (Mesh)(world.getChild(i));
                
                Transform transformMesh = new Transform();
                mesh.getTransformTo(world, transformMesh);
                mesh.setTransform(transformMesh);
                world.removeChild(mesh);
                break;
            }
        }

        // A null mesh makes later calls to update or acquireInstance throw NullPointerException.
        if(mesh == null) {
            System.out.println("No se ha podido cargar el modelo");
        }
        
        /* cargamos matrices de transformacion por defecto */
        animator = new Matrix4();
        // Identity means the model renders with no extra translation, rotation or scale until
        // animator is changed.
        animator.setIdentity();
        
        meshPool = new Vector();
    }
    
    /**
     * Walks the tree depth-first and sets only appearance 0 of each mesh: texture unit 0, opaque
     * REPLACE blending with depth test and write, and flat shading; each mesh needs non-null
     * compositing and polygon modes.
     */
    private void applyTextureRecursive(Group group, TextureLoader textureLoader) {
        Node n;
        for(int i = 0; i < group.getChildCount(); ++i) {
            if((n = group.getChild(i)) instanceof Group) {
                applyTextureRecursive((Group)n, textureLoader);
            }
            else if(n instanceof Mesh) {
                ((Mesh)n).getAppearance(0).setTexture(0, textureLoader.texture);
                ((Mesh)n).getAppearance(0).getCompositingMode().setAlphaThreshold(0.0f);
                ((Mesh)n).getAppearance(0).getCompositingMode().setAlphaWriteEnable(false);
                ((Mesh)n).getAppearance(0).getCompositingMode().setBlending(CompositingMode.REPLACE);
                ((Mesh)n).getAppearance(0).getCompositingMode().setColorWriteEnable(true);
                ((Mesh)n).getAppearance(0).getCompositingMode().setDepthOffset(0.0f, 0.0f);
                ((Mesh)n).getAppearance(0).getCompositingMode().setDepthTestEnable(true);
                ((Mesh)n).getAppearance(0).getCompositingMode().setDepthWriteEnable(true);
                ((Mesh)n).getAppearance(0).getPolygonMode().setShading(PolygonMode.SHADE_FLAT);
                ((Mesh)n).getAppearance(0).getPolygonMode().setLocalCameraLightingEnable(false);
            }
        }
    }
    

    /**
     *  Animates the mesh to the stored time and renders the model.
     */
    public final void update() {
        Engine.prepare();
    
        /* Animate to current time, if we have available animation tracks */
        animTime = System.currentTimeMillis();
        // The cast keeps the low 32 bits of the milliseconds, so animation time wraps; a value of
        // 4294967301 becomes 5.
        mesh.animate((int) animTime);
    
        /* set model matrix for rendering */
        Engine.modelMatrix.set(animator);
    
        /* render */
       Engine.render(this);
       Engine.flush();
   }

   // ************************************************************************
    // Metodos de Pooling
    // ************************************************************************
    /**
     * Gets a pooled mesh without a parent, creating a new one if none is free
     * @return The mesh to use
     */
    public final Mesh acquireInstance() {
        // A mesh with no parent counts as free; the caller marks it used by attaching it to a
        // group.
        for (int i = 0; i < meshPool.size(); i++) {
            Mesh n = (Mesh) this.meshPool.elementAt(i);
            if (n.getParent() == null) return n;
        }

        //add appearance
        Appearance waterAppearance = (Appearance)mesh.getAppearance(0).duplicate();
        Material matColor = (Material) waterAppearance.getMaterial().duplicate();
        waterAppearance.setMaterial(matColor);

        // Add a new mesh
        Mesh newGO = new Mesh(mesh.getVertexBuffer(),
                mesh.getIndexBuffer(0),
                waterAppearance
                );
        
        // The new mesh has no parent, so unless the caller attaches it, the next call returns this
        // same mesh.
        this.meshPool.addElement(newGO);
        return newGO;
    }

    public final void applyTexture(TextureLoader textureLoader) {
        // Only nodes still under world are reached; pooled instances keep their own duplicated
        // appearances.
        applyTextureRecursive(world, textureLoader);
    }
}
