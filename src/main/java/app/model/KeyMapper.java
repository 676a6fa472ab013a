package app.model;

public final class KeyMapper extends KeyMapBase {
    
    public final char mapKey(int key) {
        char code = '\b';
        switch (key) {
            // Map device key codes to internal key codes
            case -1:
                code = '\u0005';
                break;

            case -2:
                code = '\u0006';
                break;

            case -3:
                code = '\u0003';
                break;

            case -4:
                code = '\u0004';
                break;

           case -5:
                code = '\u0002';
                break;

            case -6:
               code = '\0';
               break;
            
            case -8:
            	code = '\t';
            	break;
            	
            case -7:
            	code = '\u0001';
            	break;
        }
        return code;
    }
    
}
