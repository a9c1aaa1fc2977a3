/**
 * Keeps level objects as 19-byte records in a shared byte buffer and gives a record a live Actor
 * from a fixed pool once its box comes near the screen. It then updates and draws those actors and
 * moves the camera after one of them. load must run before anything else: it copies the data into
 * state and originalData, works out each record's offset and a 300-pixel box around its position,
 * and creates actors for the first two records and for a list of types. tick and restart create
 * actors for records whose box overlaps the screen, then call moveCamera. swapState either saves
 * actors into state and backupData, or restores state from backupData and drops the actors that
 * are not persistent. All fields are static and are read and written together with GameScreen.
 */
public final class GameWorld
{

    /**
     * Top-left corner of the view in world pixels; actor positions carry 8 fraction bits, so posX
     * >> 8 is in the same units.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static int maxObjects = 50;
    /**
     * Fixed pool that allocObject hands out. objectRecords and objectActive are parallel arrays
     * kept by slot.
     */
    public static Actor objects[] = new Actor[maxObjects];
    public static short objectRecords[] = new short[maxObjects];
    public static boolean objectActive[] = new boolean[maxObjects];
    /**
     * Indexed by record number, not by pool slot; null while a record has no actor.
     */
    public static Actor activeObjects[];
    public static Actor player = new Actor();
    /**
     * Number of whole 19-byte records found by load.
     */
    public static int objectCount;
    public static Sprite sprites[];
    /**
     * Live record bytes. originalData is the loaded copy that restart goes back to, and backupData
     * is the snapshot that swapState writes and reads.
     */
    public static byte state[];
    public static byte originalData[];
    public static byte backupData[];
    /**
     * Byte offset of each record in state, always index * 19.
     */
    public static int dataOffsets[];
    /**
     * Per record: minX, minY, maxX, maxY, set to the record's position plus or minus 150 pixels.
     */
    public static int bounds[][];
    /**
     * First byte (the type) of each record, one entry per record after load.
     */
    public static int[] usedTypes = new int[maxObjects];
    public static int usedCount = 0;
    public static boolean clampEnabled = false;
    /**
     * Shake amplitude per axis, with the shakeCount fields holding the frames of shaking left.
     */
    public static int shakeAmountX;
    public static int shakeAmountY;
    public static int shakeCountX;
    public static int shakeCountY;
    /**
     * Camera position at the last frame it moved, used to set GameScreen.cameraMoving.
     */
    public static int lastCameraX;
    public static int lastCameraY;
    /**
     * Horizontal camera limits, applied only while clampEnabled is set.
     */
    public static int minCameraX;
    public static int maxCameraX;

    public GameWorld()
    {
        // Fills the pool. allocObject calls reset on objects[i], so an instance must be built
        // before any actor is created.
        for(int i = 0; i < maxObjects; i++)
        {
            objects[i] = new Actor();
            objectRecords[i] = -1;
            objectActive[i] = false;
        }
    }

    /**
     * Takes a pool actor for record idx, registers it under that record index, and loads its
     * fields from the record. With the pool full, the record stays without an actor.
     */
    private static Actor createObject(int idx)
    {
        Actor obj = allocObject(idx);
        activeObjects[idx] = obj;
        if(obj != null)
        {
            obj.load(state, dataOffsets[idx]);
        }
        return obj;
    }

    /**
     * Takes the first free slot in a linear scan, records which record owns it and clears the
     * actor's old fields before createObject loads it. Returns null once all maxObjects slots are
     * in use.
     */
    private static Actor allocObject(int idx)
    {
        for(int i = 0; i < maxObjects; i++)
        {
            if(!objectActive[i])
            {
                objectRecords[i] = (short)idx;
                objectActive[i] = true;
                objects[i].reset();
                return objects[i];
            }
        }

        return null;
    }

    /**
     * Drops sprite images and every non-persistent actor past the first two records, then
     * frees all pool slots.
     */
    public static void reset()
    {
        if(sprites != null)
        {
            for(int i = 0; i < sprites.length; i++)
            {
                System.out.println("i1 = " + i);
                sprites[i].image = null;
            }

        }
        if(activeObjects != null)
        {
            for(int i1 = 0; i1 < objectCount; i1++)
            {
                // Records 0 and 1, and actors marked persistent, survive a reset.
                if(activeObjects[i1] != null && i1 > 1 && activeObjects[i1].persistent == 0)
                {
                    activeObjects[i1] = null;
                }
            }

        }
        // Every pool slot is marked free here, including any that a surviving actor came from.
        for(int j1 = 0; j1 < maxObjects; j1++)
        {
            objectRecords[j1] = -1;
            objectActive[j1] = false;
        }

    }

    /**
     * Loads one image per record type through GameScreen, then has each sprite bind its image;
     * usedTypes has the same length as activeObjects after load.
     */
    public static void loadImages()
    {
        for(int i = 0; i < activeObjects.length; i++)
        {
            GameScreen.loadImage(usedTypes[i]);
        }

        for(int i = 0; i < sprites.length; i++)
        {
            sprites[i].selectImage();
        }
    }

    public static void clearSprites()
    {
        if(sprites != null)
        {
            for(int i = 0; i < sprites.length; i++)
            {
                System.out.println("i1 = " + i);
                sprites[i].image = null;
            }

        }
    }

    public final void restart()
    {
        // Sprites take their images again before the actors are reloaded.
        for(int i = 0; i < sprites.length; i++)
        {
            sprites[i].selectImage();
        }

        player.reset();
        activeObjects[0].reset();
        // Both buffers go back to the loaded bytes, so a later swapState(false) also restores the
        // start state and not an old snapshot.
        System.arraycopy(originalData, 0, state, 0, originalData.length);
        System.arraycopy(originalData, 0, backupData, 0, originalData.length);
        // Actors that already exist re-read their fields from the restored bytes.
        for(int j = 0; j < objectCount; j++)
        {
            Actor actor = activeObjects[j];
            if(actor != null)
            {
                actor.load(state, dataOffsets[j]);
            }
        }

        for(int k = 0; k < objectCount; k++)
        {
            if(isVisible(cameraX, cameraY, k) && activeObjects[k] == null)
            {
                createObject(k);
            }
        }

        // init = true makes the camera jump straight to the hero rather than ease toward it.
        moveCamera(true, activeObjects[GameScreen.heroSlot]);
    }

    public static int load(byte data[], int length)
    {
        // All three buffers are exactly length bytes; data must hold at least that many.
        originalData = new byte[length];
        backupData = new byte[length];
        state = new byte[length];
        System.arraycopy(data, 0, state, 0, length);
        System.arraycopy(state, 0, originalData, 0, length);
        // each object record is 19 bytes
        objectCount = length / 19;
        activeObjects = new Actor[objectCount];
        dataOffsets = new int[objectCount];
        bounds = new int[objectCount][];
        usedTypes = new int[objectCount];
        usedCount = 0;
        int off = 0;
        for(int i = 0; i < objectCount; i++)
        {
            dataOffsets[i] = off;
            // The first two records, and records whose type byte is in this list, get actors
            // immediately. The listed types are marked persistent so reset and swapState keep them.
            if(i <= 1)
            {
                activeObjects[i] = new Actor();
            } else
            if(state[i * 19] == 7 || state[i * 19] == 25 || state[i * 19] == 1 || state[i * 19] == 23 || state[i * 19] == 20 || state[i * 19] == 26 || state[i * 19] == 17 || state[i * 19] == 30 || state[i * 19] == 28)
            {
                activeObjects[i] = new Actor();
                activeObjects[i].persistent = 1;
            }
            bounds[i] = new int[4];
            // Position is read as unsigned shorts at record offsets 7 and 9. For x = 400, the box
            // runs from 250 to 550.
            bounds[i][0] = GameScreen.readUnsignedShortAt(state, off + 7) - 150;
            bounds[i][1] = GameScreen.readUnsignedShortAt(state, off + 9) - 150;
            bounds[i][2] = GameScreen.readUnsignedShortAt(state, off + 7) + 150;
            bounds[i][3] = GameScreen.readUnsignedShortAt(state, off + 9) + 150;
            // usedTypes holds one entry per record.
            usedTypes[usedCount] = state[off];
            usedCount++;
            off += 19;
        }
        return 0;
    }

    /**
     * Walks records from last to first. A record that has just come into view is created and
     * updated in the same frame; after that the camera follows the actor at
     * GameScreen.cameraTargetIndex.
     */
    public final void tick()
    {
        for(int i = objectCount - 1; i >= 0; i--)
        {
            Actor actor = activeObjects[i];
            if(isVisible(cameraX, cameraY, i) && actor == null)
            {
                actor = createObject(i);
            }
            if(actor != null)
            {
                actor.update();
            }
        }

        moveCamera(false, activeObjects[GameScreen.cameraTargetIndex]);
    }

    public static void drawObjects()
    {
        // these types are drawn after all the others
        int deferred[] = new int[objectCount];
        int deferredCount = 0;
        for(int i = objectCount - 1; i >= 0; i--)
        {
            Actor actor = activeObjects[i];
            if(actor != null && actor.flags[3])
            {
                if(activeObjects[i].type != 6 && (activeObjects[i].type < 9 || activeObjects[i].type > 16) && (activeObjects[i].type != 28 || activeObjects[i].action != 4) && (activeObjects[i].type != 29 || activeObjects[i].action != 1) && (activeObjects[i].type != 30 || activeObjects[i].action != 7) && activeObjects[i].type != 38)
                {
                    actor.draw(cameraX, cameraY);
                } else
                {
                    deferred[deferredCount] = i;
                    deferredCount++;
                }
            }
        }

        for(int i1 = 0; i1 < deferredCount; i1++)
        {
            Actor actor1 = activeObjects[deferred[i1]];
            if(actor1 != null && actor1.flags[3])
            {
                actor1.draw(cameraX, cameraY);
            }
        }

        // Sprite.paint leaves a clip rectangle set, so the full screen is restored for whatever is
        // drawn next.
        GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    private static boolean isVisible(int x, int y, int idx)
    {
        // Record index 28 (the record, not a type) counts as always visible.
        if(idx == 28)
        {
            return true;
        }
        // Rectangle overlap between the screen and the record box. With a box of 250..550, camera
        // x 100 and screen width 240: 100 <= 550 and 340 >= 250, so the record is visible on that
        // axis.
        return x <= bounds[idx][2] && y <= bounds[idx][3] && x + GameScreen.screenWidth >= bounds[idx][0] && y + GameScreen.screenHeight >= bounds[idx][1];
    }

    /**
     * Returns the highest-numbered visible actor, other than the caller, that has type 2 or lower,
     * 9 to 16 or 39, and that actor.isHitBy reports. Returns null if there is none.
     */
    public static Actor findTarget(Actor actor)
    {
        for(int i = objectCount - 1; i >= 0; i--)
        {
            Actor actor1 = activeObjects[i];
            if(actor1 != null && actor1.flags[3] && actor1 != actor && (actor1.type <= 2 || actor1.type >= 9 && actor1.type <= 16 || actor1.type == 15 || actor1.type == 39 || actor1.type == 14 && actor1.params[1] == 0 || actor1.type == 13 || actor1.type == 11) && actor.isHitBy(actor1))
            {
                return actor1;
            }
        }

        return null;
    }

    /**
     * Scans the record types taken at load time, not the live actors.
     */
    public static boolean isTypeUnused(int typ)
    {
        for(int i = 0; i < objectCount; i++)
        {
            if(usedTypes[i] == typ)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Turns the remaining camera distance into one frame's step: a capped move of 1, 2, 4 or 10
     * pixels, plus the actor's speed when that speed points the same way. For diff 20 and step 5:
     * 20 becomes 15, which gives 4, plus 5, so 9. For diff -20 and step -5 the result is -9. When
     * |diff| is no larger than |step|, diff comes back unchanged and the camera closes the gap in
     * one frame.
     */
    private static int calcStep(int diff, int step)
    {
        if(Math.abs(diff) > Math.abs(step))
        {
            if(step != 0 && diff / step > 0)
            {
                diff -= step;
            }
            if(diff > 0)
            {
                if(diff < 3)
                {
                    diff = 1;
                } else
                if(diff < 8)
                {
                    diff = 2;
                } else
                if(diff < 32)
                {
                    diff = 4;
                } else
                {
                    diff = 10;
                }
                if(step > 0)
                {
                    diff += step;
                }
            } else
            {
                if(diff > -2)
                {
                    diff = -1;
                } else
                if(diff > -8)
                {
                    diff = -2;
                } else
                if(diff > -32)
                {
                    diff = -4;
                } else
                {
                    diff = -10;
                }
                if(step < 0)
                {
                    diff += step;
                }
            }
        }
        return diff;
    }

    /**
     * true: hides the player, writes every live actor back into its record and copies state into
     * backupData. false: copies backupData into state and frees the pool slots of the
     * non-persistent actors past record 1. Those records get actors again in tick once they are
     * visible, and read the restored bytes.
     */
    public static void swapState(boolean swap)
    {
        if(swap)
        {
            if(player != null)
            {
                player.flags[3] = false;
            }
            for(int i = 0; i < objectCount; i++)
            {
                if(activeObjects[i] != null)
                {
                    activeObjects[i].save(state, dataOffsets[i]);
                }
            }

            System.arraycopy(state, 0, backupData, 0, state.length);
        } else
        {
            System.arraycopy(backupData, 0, state, 0, state.length);
            for(int i1 = 0; i1 < objectCount; i1++)
            {
                if(activeObjects[i1] != null && !activeObjects[i1].equals(activeObjects) && i1 > 1 && activeObjects[i1].persistent == 0)
                {
                    // The pool slot is the one that holds this actor, not the record index.
                    for(int j1 = 0; j1 < maxObjects; j1++)
                    {
                        if(objects[j1] == activeObjects[i1])
                        {
                            objectActive[j1] = false;
                        }
                    }
                    activeObjects[i1] = null;
                }
            }

            if(player != null)
            {
                player.flags[3] = false;
            }
        }
    }

    /**
     * Centers the camera on actor. Types below 8, and types 12, 17, 18, 22 and 24, also add
     * flipOffset and spriteOffset to the target. With init set the camera jumps and music is
     * turned on. Otherwise it eases only while actor.active is false, then applies the limits and
     * the shake. The clamps to the map edges, the hero push-back and the fall check run on every
     * call.
     */
    private static void moveCamera(boolean init, Actor actor)
    {
        int dx = 0;
        int dy = 0;
        int targetX = (actor.posX >> 8) - (GameScreen.screenWidth >> 1);
        int targetY = (actor.posY >> 8) - (GameScreen.screenHeight >> 1);
        if(actor.type >= 8 && actor.type != 17 && actor.type != 18)
        {
            if(actor.type != 12 && actor.type != 24 && actor.type != 22)
            {
                dx = targetX - cameraX;
                dy = targetY - cameraY;
            } else
            {
                dx = targetX + (actor.flipOffset - cameraX);
                dy = targetY + (actor.spriteOffset - cameraY);
            }
        } else
        {
            dx = targetX + (actor.flipOffset - cameraX);
            dy = targetY + (actor.spriteOffset - cameraY);
        }
        if(init)
        {
            GameScreen.musicOn = true;
            cameraX += dx;
            cameraY += dy;
        } else
        if(!actor.active)
        {
            dx = calcStep(dx, actor.velX >> 8);
            dy = calcStep(dy, actor.velY >> 8);
            cameraY += dy;
            cameraX += dx;
            if(clampEnabled)
            {
                if(cameraX < minCameraX)
                {
                    cameraX = minCameraX;
                }
                // While limits are on, the hero is held at least 24 pixels inside both edges of
                // the screen.
                if(activeObjects[GameScreen.heroSlot].posX >> 8 < cameraX + 24)
                {
                    activeObjects[GameScreen.heroSlot].posX = cameraX + 24 << 8;
                } else
                if(activeObjects[GameScreen.heroSlot].posX >> 8 > (cameraX + GameScreen.screenWidth) - 24)
                {
                    activeObjects[GameScreen.heroSlot].posX = (cameraX + GameScreen.screenWidth) - 24 << 8;
                }
                if(cameraX > maxCameraX)
                {
                    cameraX = maxCameraX;
                }
            }
            if(shakeCountY > 0)
            {
                // The sign flips each frame: with a count of 4 the offsets are -, +, -, +, which
                // adds up to zero, so the camera settles back.
                cameraY += shakeCountY % 2 == 1 ? shakeAmountY : -shakeAmountY;
                shakeCountY--;
            }
            if(shakeCountX > 0)
            {
                cameraX += shakeCountX % 2 == 1 ? shakeAmountX : -shakeAmountX;
                shakeCountX--;
            }
        }
        if(cameraX < 0)
        {
            cameraX = 0;
        }
        if(activeObjects[GameScreen.heroSlot].posX >> 8 < 16)
        {
            // 4096 is 16 << 8, which keeps the hero at least 16 pixels from the left edge of the
            // map.
            activeObjects[GameScreen.heroSlot].posX = 4096;
        }
        if(cameraX > GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth)
        {
            cameraX = GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth;
            if(activeObjects[GameScreen.heroSlot].posX >> 8 > (cameraX + GameScreen.screenWidth) - 24)
            {
                activeObjects[GameScreen.heroSlot].posX = (cameraX + GameScreen.screenWidth) - 24 << 8;
            }
        }
        if(cameraY < 0)
        {
            cameraY = 0;
        }
        if(cameraY > GameScreen.mapHeight[0] * GameScreen.tileHeight - GameScreen.screenHeight)
        {
            cameraY = GameScreen.mapHeight[0] * GameScreen.tileHeight - GameScreen.screenHeight;
            // A hero more than 64 pixels below the bottom of the map loses 10 of stats[1] and
            // returns to the safe point, moved 4 pixels against its facing. If stats[1] is 10 or
            // less, it becomes 0 and the level starts over.
            if((activeObjects[GameScreen.heroSlot].posY >> 8) - 64 > GameScreen.mapHeight[0] * GameScreen.tileHeight)
            {
                if(GameScreen.stats[1] > 10)
                {
                    GameScreen.stats[1] -= 10;
                    activeObjects[GameScreen.heroSlot].posX = GameScreen.safeX - ((activeObjects[GameScreen.heroSlot].flags[0] ? -4 : 4) << 8);
                    activeObjects[GameScreen.heroSlot].posY = GameScreen.safeY;
                } else
                {
                    GameScreen.stats[1] = 0;
                    GameScreen.startLevel();
                }
            }
        }
        // cameraMoving is false only on frames where the camera has not moved.
        if(lastCameraX == cameraX && lastCameraY == cameraY)
        {
            GameScreen.cameraMoving = false;
            return;
        }
        GameScreen.cameraMoving = true;
        if(!GameScreen.cameraMoving && GameScreen.levelIndex == 2)
        {
            GameScreen.cameraMoving = true;
        }
        lastCameraX = cameraX;
        lastCameraY = cameraY;
    }

    /**
     * Passing (-1, -1) locks the camera at its current x. Otherwise x2 is the right edge of the
     * allowed world, so the maximum camera x is x2 minus the screen width, limited to the map.
     */
    public static void setBounds(int x1, int x2)
    {
        if(x1 == -1 && x2 == -1)
        {
            minCameraX = cameraX;
            maxCameraX = cameraX;
        } else
        {
            minCameraX = x1;
            if(minCameraX < 0)
            {
                minCameraX = 0;
            }
            maxCameraX = x2 - GameScreen.screenWidth;
            if(maxCameraX > GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth)
            {
                maxCameraX = GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth;
            }
        }
        clampEnabled = true;
    }

    /**
     * Opens the horizontal range to the whole map and turns clamping off.
     */
    public static void clearBounds()
    {
        minCameraX = 0;
        maxCameraX = GameScreen.mapWidth[0] * GameScreen.tileWidth - GameScreen.screenWidth;
        clampEnabled = false;
    }

}
