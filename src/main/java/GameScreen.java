/*
 * Runs the game on a full-screen MIDP canvas. A thread calls tick and then repaints about every 60
 * ms while running is true. tick either feeds keys to the open dialog or advances the world. paint
 * then draws the tile map, the objects, the HUD, the dialog box, the flash and the level fades.
 * Level data comes from /levelN.bin through loadLevel, which fills the static map and hands the
 * 19-byte records to GameWorld. A finished level is followed by tick starting a fade-out, and
 * paint loading the next level when that fade completes.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/**
 * The game's full-screen canvas: the loop, keys, data loading, the tile map, the HUD, story
 * dialogs, flash and fades, and the level flow. Most state is static, shared with Actor and
 * GameWorld.
 */
public final class GameScreen extends Canvas implements Runnable {

    /**
     * Also bounds the clip that paint and drawImageAt restore, and the span of tiles paint draws.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Set at the start of each paint and null before the first one, so drawImageAt and drawNumber
     * work only while painting.
     */
    public static Graphics graphics;
    public static DirectGraphics directGraphics;
    /**
     * showNotify starts a thread only while this is false. hideNotify, hide and a failed
     * next-level load clear it, and run then ends after its current frame.
     */
    public static boolean running;
    public static Random random = new Random();
    public static GameWorld world;

    // Sprite images by image id, as Sprite.selectImage reads them; loadImage fills them.
    public static Image spriteImage0, spriteImage1, glowImage, spriteImage3, dustImage, spriteImage5,
            spriteImage6, spriteImage7, spriteImage8, spriteImage9, spriteImage10, spriteImage11,
            spriteImage12, spriteImage13, spriteImage14, spriteImage15, spriteImage16, coinImage,
            heartImage, arrowImage, enemyImage, bulletImage, explosionImage, powerupImage,
            spriteImage24, spriteImage25, spriteImage26, spriteImage27, jiguanImage,
            chiyaoguangxiaoImage, bossMoveImage, spriteImage31, spriteImage32, shuangziMoveImage,
            spriteImage34, spriteImage35, spriteImage36, spriteImage37, spriteImage38,
            spriteImage39;
    // Ten 11x14 and ten 13x21 digits in a row; 16x16 tile cells by type; four 64x64 hit cells.
    public static Image hpSmallImage, hpBigImage, tilesImage;
    /**
     * One entry, loaded from /hit.png in the constructor.
     */
    public static Image hitEffectImages[] = new Image[1];

    // The level map: one tile type byte per cell, row by row.
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /**
     * Map size in tiles, kept in one-element arrays. getTileType checks columns and rows against
     * these.
     */
    public static int mapWidth[] = new int[1];
    public static int mapHeight[] = new int[1];
    public static byte map[];

    // Key bits: KEY_NUM0..9 are bits 0..9, then UP, DOWN, LEFT, RIGHT, FIRE, soft keys, * and #.
    public static int heldKeys;
    /**
     * Bits pressed since the last tick. tick clears them after each step, so a press is seen by
     * one step only, while heldKeys stays set until release.
     */
    public static int keyState;

    // Hero: the slot monsters aim at, his record of stats, slots 0 to playerCount - 1 are his.
    public static int heroSlot = 0;
    /**
     * Base of the hero's record in stats, in steps of nine: record r holds HP at r*9+1, max HP at
     * +2, MP at +3, max MP at +4, attack at +5, magic at +7 and progress at +8.
     */
    public static int heroRecord = 0;
    public static int playerCount = 3;
    public static int equippedSkills[] = {0, 1};
    /**
     * With record 0, entries 1 to 8 are the hero's. Entries 9 and 10 are the two counts the HUD
     * shows beside its red and blue squares.
     */
    public static int stats[] = new int[11];
    public static int cardLevels[] = {2, 2, 2, 2, 2, 2, 2, 2};
    // The last safe position (8.8) that a fall returns to.
    public static int safeX;
    public static int safeY;

    // Level flow.
    public static int levelIndex;
    public static int gameState;
    /**
     * While set, tick starts the fade-out once. paint clears it when the fade-in that follows the
     * next level's load has finished.
     */
    public static boolean inputLocked;
    public static boolean gameOver;
    /**
     * Indexed by a record byte, each value packs level * 10 + state. For example, 11 is state 1 on
     * level 1, and loadLevel resets a counter of another level to n * 10.
     */
    public static int counters[] = new int[128];
    /**
     * Counted by loadLevel from the monster record types.
     */
    public static int monstersLeft;
    /**
     * Boss gauge. It starts full at gaugeMax, and the HUD draws it only when gaugeMax is above 0.
     */
    public static int gaugeValue;
    public static int gaugeMax;
    /**
     * Filled from the first record on a new game only: bit 0 of its byte 2, then the 16-bit values
     * at its bytes 7 and 9.
     */
    public static int entryPos[] = new int[3];
    /**
     * -1 means none. Otherwise paint loads level destination % 100 after the fade-out, so 305
     * loads level 5. A successful loadLevel sets it back to -1.
     */
    public static int destination = -1;
    public static boolean teleporting;
    public static int cameraTargetIndex;
    public static boolean cameraMoving;
    // 0 while a level plays, 1 fading out to the next level, 2 fading in.
    public static int fadePhase;

    // Story dialog.
    public static int storyProgress;
    public static boolean dialogPending;
    public static String dialogText;

    // White flash.
    public static boolean flashActive;
    /**
     * Frames left. At 0 or below it never counts down, so the flash then stays until flashActive
     * is cleared.
     */
    public static int flashTimer;
    public static boolean flashDone;

    public static int difficulty;
    public static int actionEnabled;
    public static boolean bonusLevel;
    public static int cursor;
    public static boolean doubleJumped;
    public static boolean musicOn;

    /**
     * Reads 40 sprite definitions one after another from a single stream, so the Sprite.load calls
     * must consume exactly the bytes of each entry in order. Sprite images are not loaded here but
     * later by loadImage. Any exception is printed, and every image after the failing step stays
     * null.
     */
    public GameScreen() {
        setFullScreenMode(true);
        world = new GameWorld();
        try {
            InputStream in = getClass().getResourceAsStream("/sprite.bin");
            GameWorld.sprites = new Sprite[40];
            for (int i = 0; i < GameWorld.sprites.length; i++) {
                GameWorld.sprites[i] = new Sprite();
                GameWorld.sprites[i].load(in);
            }
            in.close();
            hpSmallImage = Image.createImage("/digits_small.png");
            hpBigImage = Image.createImage("/digits_big.png");
            hitEffectImages[0] = Image.createImage("/hit.png");
            tilesImage = Image.createImage("/tiles.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts a new game only when no level is loaded yet (levelIndex 0), so returning to the
     * screen keeps the current level.
     */
    public void show() {
        if (levelIndex == 0) {
            newGame();
        }
        // Setting the current screen again would hide and show it once more.
        Display display = Display.getDisplay(cMIDlet.instance);
        if (display.getCurrent() != this) {
            display.setCurrent(this);
        }
        // Called directly because skipping setCurrent also skips the platform's own showNotify.
        // The guard inside showNotify keeps this from starting a second thread.
        showNotify();
    }

    /**
     * Synchronized so that two calls cannot both see running false and start two loops. After
     * gameOver it starts nothing.
     */
    public synchronized void showNotify() {
        if (!running && !gameOver) {
            running = true;
            new Thread(this).start();
        }
    }

    public void hideNotify() {
        running = false;
    }

    public static void hide() {
        running = false;
    }

    /**
     * Paces frames to 60 ms. A 45 ms tick and paint sleeps 15 ms, and a frame longer than 60 ms
     * still sleeps 1 ms. Clearing running ends the loop only after the current frame.
     */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException exception) {
            }
        }
    }

    /**
     * Fills HP and MP and their maxima to 100, attack to 200 and magic to 10, then loads level 1.
     * levelIndex is still 0 at that point, so loadLevel takes the entry position from the first
     * record.
     */
    static void newGame() {
        stats[1] = stats[2] = 100;
        stats[3] = stats[4] = 100;
        stats[5] = 200;
        stats[6] = 5;
        stats[7] = 10;
        gameState = 7;
        loadLevel(1);
    }

    /**
     * One step of the game: the open dialog takes FIRE/5, otherwise the world moves. A level that
     * an actor ended starts fading out here; paint carries the fade on.
     */
    static void tick() {
        if (dialogPending) {
            // 0x4020 is FIRE (0x4000) or KEY_NUM5 (bit 5). The first press shows the rest of the
            // page, the next turns the page, and the dialog closes when no page is left. The world
            // does not tick while a dialog is open.
            if ((keyState & 0x4020) != 0) {
                if (!TextPager.isPageDone()) {
                    TextPager.revealAll();
                } else if (!TextPager.nextPage()) {
                    dialogPending = false;
                }
            }
        } else {
            // The fadePhase test starts the fade-out only once. Step and alpha are reset so the
            // transition begins from its start.
            if (inputLocked && fadePhase == 0) {
                fadePhase = 1;
                ScreenFade.step = ScreenFade.alpha = 0;
            }
            world.tick();
        }
        // Cleared after the dialog step as well, so a key that closes a dialog does not also act
        // in the world on the next tick.
        keyState = 0;
    }

    /**
     * Reads /levelN.bin: map size, tiles, then the 19-byte records. A new game (no level yet)
     * puts the hero at his slot-0 record. False when the level does not exist.
     */
    static boolean loadLevel(int n) {
        // A missing file returns false before anything changes. Once GameWorld.reset has run,
        // though, an IOException later in the read returns false with the world already cleared.
        InputStream in = GameScreen.class.getResourceAsStream("/level" + n + ".bin");
        if (in == null) {
            return false;
        }
        try {
            GameWorld.reset();
            // Both sizes are big-endian 16-bit values. The map then takes width * height bytes,
            // row by row.
            mapWidth[0] = readUnsignedShort(in);
            mapHeight[0] = readUnsignedShort(in);
            map = new byte[mapWidth[0] * mapHeight[0]];
            readBytes(in, map, 0, map.length);
            // Every record to the end of the file, however many there are.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                out.write(b);
            }
            byte records[] = out.toByteArray();
            int length = records.length;
            in.close();
            // A new game needs at least the first 11 record bytes here.
            if (levelIndex == 0) {
                entryPos[0] = records[2] & 1;
                entryPos[1] = readUnsignedShortAt(records, 7);
                entryPos[2] = readUnsignedShortAt(records, 9);
            }
            // Set before GameWorld.load, so loading already sees the new level number.
            levelIndex = n;
            GameWorld.load(records, length);
            monstersLeft = 0;
            gaugeMax = 0;
            // Steps a whole record at a time. A trailing partial record is skipped, so 40 bytes
            // give two records and 2 bytes left over.
            for (int off = 0; off + 19 <= length; off += 19) {
                int type = records[off];
                if (type == 7 || type == 17 || type == 20 || type == 23 || type == 26) {
                    monstersLeft++;
                }
                // Each boss record (types 30 to 36) sets the gauge maximum from its bytes 15 and
                // 16, so the last such record wins.
                if (type >= 30 && type <= 36) {
                    gaugeMax = readUnsignedShortAt(records, off + 15);
                }
                // counters pack level * 10 + state; a counter of this level keeps its state.
                if (type == 28 && counters[records[off + 6]] / 10 != n) {
                    counters[records[off + 6]] = n * 10;
                }
            }
            gaugeValue = gaugeMax;
            GameWorld.loadImages();
            world.restart();
        } catch (IOException exception) {
            return false;
        }
        // Cleared only after a successful load.
        teleporting = false;
        destination = -1;
        return true;
    }

    /** Restarts the current level with HP and MP refilled. */
    public static void startLevel() {
        // HP takes its maximum, then MP takes its maximum. counters are not touched, so switch and
        // door states survive the restart.
        stats[heroRecord * 9 + 1] = stats[heroRecord * 9 + 2];
        stats[heroRecord * 9 + 3] = stats[heroRecord * 9 + 4];
        world.restart();
    }

    /** Story stage n: opens the dialog of /stage/n.txt where that text exists. */
    public static void startStage(int n) {
        // Set even when the stage has no text, in which case no dialog opens.
        storyProgress = n + 1;
        InputStream in = GameScreen.class.getResourceAsStream("/stage/" + n + ".txt");
        if (in == null) {
            return;
        }
        try {
            // Only the first 4096 bytes of the file are read. They are decoded as UTF-8 and the
            // pager is reset before the dialog is marked pending.
            byte buffer[] = new byte[4096];
            int length = readBytes(in, buffer, 0, buffer.length);
            in.close();
            dialogText = new String(buffer, 0, length, "UTF-8");
            TextPager.reset(false);
            dialogPending = true;
        } catch (IOException exception) {
        }
    }

    /** A white flash over the screen for frames ticks; -1 lasts until flashActive is cleared. */
    public static void startFlash(int kind, int frames) {
        flashActive = true;
        flashDone = false;
        flashTimer = frames;
        // Shares ScreenFade's step and alpha with the level fades, so starting a flash restarts
        // whichever transition was running.
        ScreenFade.step = ScreenFade.alpha = 0;
    }

    public static void applySprite(int type, int slot) {
        // Loads the image first, because selectImage reads the image field that loadImage fills.
        loadImage(type);
        GameWorld.activeObjects[slot].anim = GameWorld.sprites[type];
        GameWorld.activeObjects[slot].anim.selectImage();
    }

    public static int getAttackPower() {
        return stats[heroRecord * 9 + 5];
    }

    public static int getMagicPower() {
        return stats[heroRecord * 9 + 7];
    }

    public static int getCardLevel(int n) {
        return cardLevels[n];
    }

    public static void addProgress(int n) {
        // Progress is shown in the HUD. FightTest expects one monster kill to add 4.
        stats[heroRecord * 9 + 8] += n;
    }

    public static byte getTileType(int col, int row) {
        // Anything outside the map reads as type 0, the empty tile that paint does not draw. For
        // example, column -1 returns 0.
        if (col < 0 || row < 0 || col >= mapWidth[0] || row >= mapHeight[0]) {
            return 0;
        }
        return map[row * mapWidth[0] + col];
    }

    /** Loads, once, the image of type's sprite into the field that Sprite.selectImage reads. */
    public static void loadImage(int type) {
        int id = GameWorld.sprites[type].imageId;
        // Each image id has its own field. An id outside 0 to 39 loads nothing.
        switch (id) {
            case 0: spriteImage0 = createImage(spriteImage0, id); break;
            case 1: spriteImage1 = createImage(spriteImage1, id); break;
            case 2: glowImage = createImage(glowImage, id); break;
            case 3: spriteImage3 = createImage(spriteImage3, id); break;
            case 4: dustImage = createImage(dustImage, id); break;
            case 5: spriteImage5 = createImage(spriteImage5, id); break;
            case 6: spriteImage6 = createImage(spriteImage6, id); break;
            case 7: spriteImage7 = createImage(spriteImage7, id); break;
            case 8: spriteImage8 = createImage(spriteImage8, id); break;
            case 9: spriteImage9 = createImage(spriteImage9, id); break;
            case 10: spriteImage10 = createImage(spriteImage10, id); break;
            case 11: spriteImage11 = createImage(spriteImage11, id); break;
            case 12: spriteImage12 = createImage(spriteImage12, id); break;
            case 13: spriteImage13 = createImage(spriteImage13, id); break;
            case 14: spriteImage14 = createImage(spriteImage14, id); break;
            case 15: spriteImage15 = createImage(spriteImage15, id); break;
            case 16: spriteImage16 = createImage(spriteImage16, id); break;
            case 17: coinImage = createImage(coinImage, id); break;
            case 18: heartImage = createImage(heartImage, id); break;
            case 19: arrowImage = createImage(arrowImage, id); break;
            case 20: enemyImage = createImage(enemyImage, id); break;
            case 21: bulletImage = createImage(bulletImage, id); break;
            case 22: explosionImage = createImage(explosionImage, id); break;
            case 23: powerupImage = createImage(powerupImage, id); break;
            case 24: spriteImage24 = createImage(spriteImage24, id); break;
            case 25: spriteImage25 = createImage(spriteImage25, id); break;
            case 26: spriteImage26 = createImage(spriteImage26, id); break;
            case 27: spriteImage27 = createImage(spriteImage27, id); break;
            case 28: jiguanImage = createImage(jiguanImage, id); break;
            case 29: chiyaoguangxiaoImage = createImage(chiyaoguangxiaoImage, id); break;
            case 30: bossMoveImage = createImage(bossMoveImage, id); break;
            case 31: spriteImage31 = createImage(spriteImage31, id); break;
            case 32: spriteImage32 = createImage(spriteImage32, id); break;
            case 33: shuangziMoveImage = createImage(shuangziMoveImage, id); break;
            case 34: spriteImage34 = createImage(spriteImage34, id); break;
            case 35: spriteImage35 = createImage(spriteImage35, id); break;
            case 36: spriteImage36 = createImage(spriteImage36, id); break;
            case 37: spriteImage37 = createImage(spriteImage37, id); break;
            case 38: spriteImage38 = createImage(spriteImage38, id); break;
            case 39: spriteImage39 = createImage(spriteImage39, id); break;
        }
    }

    private static Image createImage(Image image, int id) {
        // Loads only while the field is still null. A failed load is printed and returns null, so
        // the next call tries again.
        if (image == null) {
            try {
                image = Image.createImage("/sprite" + id + ".png");
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return image;
    }

    public static int readByte(InputStream in) throws IOException {
        // At end of stream read returns -1, which masks to 255, so a short file yields 255s rather
        // than an error.
        return in.read() & 0xFF;
    }

    public static int readUnsignedShort(InputStream in) throws IOException {
        // Big-endian, with Java evaluating the left read first. The bytes 0x01 then 0x2C give 300.
        return readByte(in) << 8 | readByte(in);
    }

    public static int readBytes(InputStream in, byte buffer[], int off, int len) throws IOException {
        int count = 0;
        // Loops because read may return fewer bytes than asked. It stops at end of stream and
        // returns the count actually read, which may be below len.
        while (count < len) {
            int n = in.read(buffer, off + count, len - count);
            if (n < 0) {
                break;
            }
            count += n;
        }
        return count;
    }

    public static int readUnsignedShortAt(byte data[], int pos) {
        // The same big-endian order as readUnsignedShort, read from an array.
        return (data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF;
    }

    protected void keyPressed(int keyCode) {
        // Sets both the held bit and the one-tick bit. The right soft key (0x20000) opens the
        // store page at once, outside the game step.
        int bit = keyBit(keyCode);
        heldKeys |= bit;
        keyState |= bit;
        if (bit == 0x20000) {
            cMIDlet.instance.openStorePage();
        }
    }

    protected void keyReleased(int keyCode) {
        // Only the held bit is cleared. A press released before the next tick is still seen
        // through keyState.
        heldKeys &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        // Digits are checked before game actions, so KEY_NUM5 gives 0x20 even on phones where it
        // also means FIRE. Unknown keys give 0 and set nothing.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case -6:
                return 0x10000;
            case -7:
                return 0x20000;
            case KEY_STAR:
                return 0x40000;
            case KEY_POUND:
                return 0x80000;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 0x400;
            case DOWN:
                return 0x800;
            case LEFT:
                return 0x1000;
            case RIGHT:
                return 0x2000;
            case FIRE:
                return 0x4000;
        }
        return 0;
    }

    /** Draws the w x h cell at (srcX, srcY) of img at (x, y). */
    public static void drawImageAt(Image img, int x, int y, int w, int h, int srcX, int srcY) {
        // The clip limits drawing to one cell, and the offset places that cell at (x, y). The
        // full-screen clip is restored afterward, so any clip a caller had set is lost.
        graphics.setClip(x, y, w, h);
        graphics.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /** Draws value's decimal digits from a strip of ten w x h digits. */
    public static void drawNumber(Image digits, int value, int x, int y, int w, int h, int spacing) {
        // With w 11 and spacing 0, the value 305 draws '3' from source x 33 at x, '0' at x + 11
        // and '5' at x + 22.
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            drawImageAt(digits, x + i * (w + spacing), y, w, h, (text.charAt(i) - '0') * w, 0);
        }
    }

    /**
     * Layers are drawn back to front: background, tiles, objects, HUD, dialog, flash, then the
     * fade, so each covers the ones before it.
     */
    public void paint(Graphics g) {
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x5080C0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Covers every row touched by the view, partial ones included. cameraY 100 draws rows 6 to
        // 26, and a tile of type t is cut from x = t * 16 of the sheet.
        for (int row = GameWorld.cameraY / tileHeight; row <= (GameWorld.cameraY + screenHeight) / tileHeight; row++) {
            for (int col = GameWorld.cameraX / tileWidth; col <= (GameWorld.cameraX + screenWidth) / tileWidth; col++) {
                int type = getTileType(col, row);
                if (type != 0) {
                    drawImageAt(tilesImage, col * tileWidth - GameWorld.cameraX, row * tileHeight - GameWorld.cameraY,
                            tileWidth, tileHeight, type * tileWidth, 0);
                }
            }
        }
        GameWorld.drawObjects();
        drawHud(g);
        if (dialogPending) {
            g.setColor(0x202040);
            // The dialog box sits over the bottom of the 320-pixel screen, above the boss gauge
            // area.
            g.fillRect(4, 236, 232, 80);
            g.setColor(0xFFFFFF);
            g.drawRect(4, 236, 231, 79);
            TextPager.drawText(g, dialogText, 0xFFFFFF, 10, 242, 220, 70);
        }
        if (flashActive) {
            ScreenFade.runTransition(g, true, 5);
            // Counts down once per paint. A timer of -1 never reaches 0.
            if (flashTimer > 0 && --flashTimer == 0) {
                flashActive = false;
            }
        }
        // When the fade-out reports true, the next level is loaded at full cover and the fade-in
        // begins.
        if (fadePhase == 1 && ScreenFade.runTransition(g, false, 2)) {
            // The next level is the one a door or pad named, else the one after this.
            if (loadLevel(destination >= 0 ? destination % 100 : levelIndex + 1)) {
                fadePhase = 2;
            } else {
                // No such level ends the game. gameOver also stops showNotify from starting the
                // loop again.
                gameOver = true;
                running = false;
            }
        } else if (fadePhase == 2 && ScreenFade.runTransition(g, false, 0)) {
            fadePhase = 0;
            inputLocked = false;
        }
    }

    /** HP and MP bars, potion counts, progress and, in a boss fight, the boss gauge. */
    private static void drawHud(Graphics g) {
        // Shows, in order, HP and MP bars from the hero's record, the stats[9] and stats[10]
        // counts, progress, and the boss gauge.
        int record = heroRecord * 9;
        drawBar(g, 4, 4, 60, stats[record + 1], stats[record + 2], 0xE02020);
        drawBar(g, 4, 12, 60, stats[record + 3], stats[record + 4], 0x2040E0);
        g.setColor(0xE02020);
        g.fillRect(70, 6, 5, 8);
        drawNumber(hpSmallImage, stats[9], 77, 2, 11, 14, 0);
        g.setColor(0x2040E0);
        g.fillRect(104, 6, 5, 8);
        drawNumber(hpSmallImage, stats[10], 111, 2, 11, 14, 0);
        drawNumber(hpSmallImage, stats[record + 8], 160, 2, 11, 14, 0);
        if (gaugeMax > 0) {
            drawBar(g, 20, 304, 200, gaugeValue, gaugeMax, 0xFF8000);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int width, int value, int max, int color) {
        g.setColor(color);
        // The fill is value * width / max. Value 50 of max 100 on a 60-pixel bar fills 30 pixels,
        // a negative value fills nothing, and max must not be 0.
        g.fillRect(x, y, (value > 0 ? value : 0) * width / max, 6);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, width, 6);
    }
}
