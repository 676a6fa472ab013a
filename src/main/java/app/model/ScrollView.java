package app.model;

import javax.microedition.lcdui.Graphics;

import zm.GameMIDlet;

public final class ScrollView {
    public static char[] title = "".toCharArray();
    public static char[] subtitle = "".toCharArray();
    public static int mode = 0;
    public static int flags;
    public static int type = 0;
    public static int result = 0;
    public static BitmapFont font;
    
    public int width = 0;
    public int x = 0;
    public int height = 0;
    public int y = 0;
    public static int viewWidth = 0;
    public static int viewX = 0;
    public static int viewHeight = 0;
    public static int viewY = 0;
    public int scrollBarWidth = 0;
    public int scrollBarX = 0;
    public int scrollBarHeight = 0;
    public int scrollBarY = 0;
    public static int rowHeight = 28;
    public static int tabIndex = 0;
    public static long lastTickTime = 0;
    public static int scrollOffset = 0;
    public static int topMargin = 0;
    public short[][] lines;
    public int scrollPos = 0;
    public int visibleRows = 0;
    public boolean scrollable = false;
    
    public static boolean running;
    public RaceCanvas host;
    
    private ScrollView(char[] title, char[] subtitle, BitmapFont font, int type, int mode, RaceCanvas host, int flags) {
        this.flags = flags;
        ScrollView.title = title;
        ScrollView.subtitle = subtitle;
        ScrollView.font = font;
        ScrollView.type = type;
        ScrollView.mode = mode;
        this.host = host;
        this.scrollPos = 0;
        
        width = 235;
        x = -1;
        
        int textWidth;
        if (type != 0 && type != 2 && type != 5 && type != 6) {
            if (type == 3) {
                lines = font.wrapText(title, viewWidth);
                height = 320;
                y = 0;
                ScrollView.viewX = 0;
                ScrollView.viewY = 0;
                textWidth = 240;
            } else {
                height = 76;
                y = ScrollView.topMargin;
                ScrollView.viewX = x + 2;
                ScrollView.viewY = ScrollView.topMargin;
                textWidth = width - 9 - 2;
            }
        } else {
            height = 252;
            y = 31;
            ScrollView.viewY = y + 2 + 2;
            ScrollView.viewX = x + 0 + 2 + 16;
            textWidth = width - 0 - 4 - 16;
        }
        viewWidth = textWidth;
        ScrollView.viewHeight = height - 4 - 4;
        
        if (subtitle != null) {
            if (type == 2) {
                viewY += 9;
                viewHeight -= 9;
            }
        }
        lines = font.wrapText(title, viewWidth);
        int textHeight = lines.length * (font.lineHeight + font.lineGap) - font.lineGap;
        if (textHeight > viewHeight) {
            viewX -= 16;
            scrollable = true;
            scrollBarWidth = 4;
            viewWidth -= scrollBarWidth;
            
            lines = font.wrapText(title, viewWidth - 5);
            scrollBarX = viewX + viewWidth + 0 + 5;
            scrollBarX = 234;
            scrollBarHeight = viewHeight;
            scrollBarY = viewY + (height + 2 + 2 >> 1) - (scrollBarHeight >> 1);
        }
        if (mode == 0 && scrollable) {
            RaceController.paused = false;
        }
        visibleRows = viewHeight / (font.lineHeight + font.lineGap);
        if (scrollable) {
            // Center the visible rows vertically
            viewY += viewHeight >> 1;
            viewY -= visibleRows * (font.lineHeight + font.lineGap) >> 1;
            viewY += font.lineGap;
        }
        
        if (mode == 4) {
            RaceMenu.tickStamp = System.currentTimeMillis();
        }
    }
    
    private void handleKeys() {
        char key = RaceController.input.nextChar();
        switch (RaceController.input.state) {
            case 0:
                RaceController.applyInput(true, key);
                handleAction(key);
                break;
            case 1:
                RaceController.applyInput(false, key);
                break;
            default:
                return;
        }
        RaceController.input.state = -100;
    }
    
    private void handlePad() {
        if ((RaceController.inputFlags & 1) == 1) {
            handleAction('\u0005');
        } else if ((RaceController.inputFlags & 8) == 8) {
            handleAction('\u0003');
        } else if ((RaceController.inputFlags & 4) == 4) {
            handleAction('\u0006');
        } else if ((RaceController.inputFlags & 2) == 2) {
            handleAction('\u0004');
        }
    }
    
    public static String captureText(char[] title, BitmapFont font, RaceCanvas hostView, int flags) {
        hostView.menu = new ScrollView(title, null, font, 5, 3, hostView, flags);
        
        GameMIDlet.input.setTextCapture(true);
        if (GameMIDlet.input.textBuffer.length() > 0) 
            GameMIDlet.input.textBuffer.delete(0, GameMIDlet.input.textBuffer.length());
        
        hostView.menu.runLoop();
        GameMIDlet.input.setTextCapture(false);
        hostView.menu = null;
        System.gc();
        return GameMIDlet.input.textBuffer.toString();
    }
    
    private void handleAction(char key) {
        switch(key) {
            case '\0':
            case '\u0002':
            case '5':
                switch (mode) {
                    case 0:
                        running = false;
                        return;
                    case 1:
                        result = 1;
                        running = false;
                        GameMIDlet.input.reset();
                        break;
                    case 3:
                        running = false;
                        return;
                }
                return;
                
            case '\u0001':
                switch (mode) {
                    case 0:
                        if ((flags & 4) == 4) {
                            break;
                        }
                        return;
                    case 1:
                        result = 2;
                        break;
                    default:
                        return;
                }
                running = false;
                return;
            case '\u0005':
            case '2':
                if (scrollable) {
                    scrollPos -= 5;
                    if (scrollPos < 0) {
                        scrollPos = 0;
                        return;
                    }
                }
                return;
            case '\u0006':
            case '8':
                if (scrollable) {
                    scrollPos += 5;
                    if (scrollPos >= (lines.length - visibleRows) * (font.lineHeight + font.lineGap)) {
                        scrollPos = (lines.length - visibleRows) * (font.lineHeight + font.lineGap);
                        return;
                    }
                }
                return;
            default:
                return;
                
        }
    }
    
    private void tick() {
        tickAnimProperties();
        handleKeys();
        if (mode == 2) running = false;
    }
    
    private void runLoop() {
        running = true;
        long currentTime = System.currentTimeMillis();
        long deltaTime = 0;
        long gameTime = currentTime;
        
        while (running) {
            currentTime = System.currentTimeMillis() - deltaTime;
            // Skip time lost in stalls longer than three seconds
            if (currentTime - gameTime > 3000) {
                deltaTime += currentTime - gameTime - 3000;
                currentTime -= currentTime - gameTime - 3000;
            }
            while (gameTime < currentTime && running) {
                gameTime += 20;
                tick();
            }
            host.repaint();
            host.serviceRepaints();
            
            if (mode == 4 && System.currentTimeMillis() - RaceMenu.tickStamp > 4000) {
                running = false;
            }
            handlePad();
            
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {}
        }

    }
    
    private static void tickAnimProperties() {
        if (System.currentTimeMillis() - lastTickTime > 50) {
            lastTickTime = System.currentTimeMillis();
            scrollOffset = (scrollOffset + 3) % 240;
        }
    }
    
    public final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        RaceMenu.drawBackground(g);
        if (subtitle != null) {
            RaceMenu.font.drawText(g, subtitle, 0, 0, 240, 24, 3);
        }
        g.setClip(viewX, viewY, viewWidth + 5, viewHeight);
        if (scrollable) {
            font.drawLines(g, title, lines, viewX,  viewY - (scrollPos % (font.lineHeight + font.lineGap)), viewWidth, 1, scrollPos / (font.lineHeight + font.lineGap), visibleRows + 1);
        } else {
            font.drawText(g, title, viewX, viewY, viewWidth, viewHeight, 3);
        }
        g.setClip(0, 0, 240, 320);
        if (scrollable) {
            int scrollBarHeight = this.scrollBarHeight - 2;
            g.setColor(0xFFFFFFFF);
            g.drawRect(scrollBarX - 1 - 1, scrollBarY, 5, scrollBarHeight - 1);
            g.setColor(0xFF000000);
            int sliderHeight = (scrollBarHeight - 4) * viewHeight / (lines.length * (font.lineHeight + font.lineGap));
            g.setColor(0xFFFFFFFF);
            g.fillRect(scrollBarX, scrollPos * (scrollBarHeight - 4 - sliderHeight) / ((lines.length - visibleRows) * (font.lineHeight + font.lineGap)) + scrollBarY + 1 + 2, 2, sliderHeight);
        }
        RaceMenu.drawStatusIcons(g, flags);
    }
    
    public final void paintButtons(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (RaceMenu.bgImage != null) {
            g.drawImage(RaceMenu.bgImage, 0, 152, Graphics.LEFT | Graphics.TOP);
        }
        if (subtitle != null) 
            RaceMenu.bigFont.drawText(g, subtitle, 0, 0, 240, 28, 3);
        
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFF000000);
        g.drawRect(x, y, width - 1, height);
        g.setColor(0xFFFFFFFF);
        g.drawRect(x + (2 << 1), y + (height >> 1) + (height >> 2) - (rowHeight >> 1), width - 9, rowHeight);
        font.drawText(g, GameMIDlet.input.textBuffer.toString().toCharArray(), x + (2 << 1), y + (height >> 1) + (height >> 2) - (rowHeight >> 1), width - 9, rowHeight, 3);
        font.drawText(g, title, x, y, width, height >> 1, 3);
        RaceMenu.drawStatusIcons(g, flags);
    }
    
    public static void paintRecords(Graphics g) {
        int rowHeight = 40;
        g.setClip(0, 0, 240, 320);
        RaceMenu.drawBackground(g);
        int offset = 0;
        int currentYOffset = RaceCanvas.loadStep;
        g.setClip(0, 0, 240, 320);
        int startRow = RaceCanvas.loadStep / (rowHeight + 1);
        int remainder = RaceCanvas.loadStep % (rowHeight + 1);
        int endRow = startRow + RaceCanvas.rankings[tabIndex].length - 1 < RaceCanvas.rankings[tabIndex].length ? startRow + RaceCanvas.rankings[tabIndex].length : RaceCanvas.rankings[tabIndex].length;
        
        endRow--;

        if (remainder != 0) {
            endRow++;
            if (endRow >= RaceCanvas.rankings[tabIndex].length) endRow = RaceCanvas.rankings[tabIndex].length - 1;
        }
        int yPos = 0;
        g.setClip(-1, 32, 242, 254);
        g.setColor(0xFFFFFFFF);
        for (int i = 0; i <= endRow; i++) {
            if (RaceCanvas.rankCounts[tabIndex] == RaceCanvas.rankings[tabIndex][i].rank) {
                g.setColor(0xFF9D0C07);
                g.fillRect(0, 32 + yPos + offset - currentYOffset + 2, 240, rowHeight - 1);
                g.setColor(0xFFFFFFFF);
            }
            g.drawLine(0, 32 + yPos + offset - currentYOffset, 240, 32 + yPos + offset - currentYOffset);
            yPos += rowHeight + 1;
        }
        g.setColor(0xFFFFFFFF);
        g.drawLine(41, 30, 41, 286);
        
        int position = startRow * (rowHeight + 1);
        for (int ii = startRow; ii <= endRow; ii++) {
            g.setClip(-1, 32, 242, 254);
            int minutes = (int)((RaceCanvas.rankings[tabIndex][ii].time / 1000) / 60);
            int seconds = (int)((RaceCanvas.rankings[tabIndex][ii].time / 1000) % 60);
            int milliseconds = (int)(RaceCanvas.rankings[tabIndex][ii].time % 100);
            
            String minutesStr = RaceController.twoDigits(minutes);
            String secondsStr = RaceController.twoDigits(seconds);
            RaceController.twoDigits(milliseconds);
            if (tabIndex != 0)
                secondsStr = (new StringBuffer()).append(minutesStr).append(":").append(secondsStr).toString();
            else secondsStr = String.valueOf(RaceCanvas.rankings[tabIndex][ii].time);
            RaceMenu.font.drawText(g, secondsStr.toCharArray(), 40, 52 + position - currentYOffset, 194, 20, 10);
            RaceMenu.font.drawText(g, String.valueOf(RaceCanvas.rankings[tabIndex][ii].rank).toCharArray(), 0, 32 + position - currentYOffset, 40, 20, 3);
            RaceMenu.font.drawText(g, RaceCanvas.rankings[tabIndex][ii].name.toCharArray(), 40, 32 + position - currentYOffset, 194, 20, 10);
            RaceMenu.font.drawText(g, RaceCanvas.rankings[tabIndex][ii].code.toCharArray(), 0, 52 + position - currentYOffset, 40, 20, 3);
            position += rowHeight + 1;
            
        }
        g.setColor(0xFFFFFFFF);
        g.setClip(0, 32, 240, 255);
        
        g.setClip(4, 8, 6, 9);
        g.drawImage(RaceMenu.arrowImage, 4, 8, 0);
        g.setClip(230, 8, 6, 9);
        g.drawImage(RaceMenu.arrowImage, 225, 8, 0);
        g.setClip(0, 0, 240, 320);
        RaceMenu.font.drawText(g, GameMIDlet.texts[102 + tabIndex], 0, 0, 240, 24, 3);
        g.setColor(0xFFFFFFFF);
        g.drawRect(-1, 32, 242, 254);
    }
    
    

    public static void showAndWait(char[] caption, BitmapFont font, Thread worker, RaceCanvas hostView) throws Exception {
        hostView.menu = new ScrollView(caption, null, font, 2, 0, hostView, 5);
        
        flags = 0;
        GameMIDlet.canvas.repaint();
        GameMIDlet.canvas.serviceRepaints();
        worker.join();
        
        hostView.menu = null;
        RaceController.paused = true;
        System.gc();
    }
    
    public static int show(char[] caption, char[] subtitle, BitmapFont font, int type, int mode, RaceCanvas hostView, int flags) {
        hostView.menu = new ScrollView(caption, subtitle, font, type, mode, hostView, flags);
        
        RaceController.mode = 3;
        GameMIDlet.input.reset();
        RaceController.levelActive = true;
        
        hostView.menu.runLoop();
        hostView.menu = null;
        System.gc();
        RaceController.paused = true;
        return result;
    }
}
