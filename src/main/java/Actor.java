// 游戏对象（角色）类：动画、碰撞、行为逻辑，以及头顶血条的绘制
public final class Actor {

    /**
     * Sprite that supplies the frames painted by draw, the frame durations read by nextFrame, the
     * per-action motion values read by setAction and the 8-byte box entries read by computeHitBox.
     * setState replaces it with GameWorld.sprites[type] whenever the type changes.
     */
    public Sprite anim;
    /**
     * Positions are fixed point with 8 fractional bits, so the pixel coordinate is posX >> 8. For
     * example, 10240 is 40 px and 17920 is 70 px. load shifts the stored pixel values left by 8 to
     * build these.
     */
    public int posX, posY;
    /**
     * Velocity is in the same 1/256-pixel units per update. move splits it into sub-steps, and
     * update caps velY at 4096, which is 16 px per tick.
     */
    public int velX, velY;
    /**
     * Index into the sprite's per-action tables. setAction(-1, …) also sets frame to -1, and
     * update and nextFrame then do nothing for this actor.
     */
    public int action;
    /**
     * Sprite frame number taken from getPointX and masked to 0–255. A value of -1 means nothing to
     * show, and it makes update return false.
     */
    public int frame;
    /**
     * Counts the ticks the current frame has been shown; nextFrame compares it with the frame's
     * duration from getPointY. It is a byte, and a negative value stops nextFrame from advancing.
     */
    public byte frameTimer;
    public int frameIndex;
    /**
     * Selects the behaviour in update's second switch and the sprite through GameWorld.sprites.
     * setState changes it at run time, for example from a monster form to its attack form and
     * back.
     */
    public int type;
    /**
     * Fifth byte of the 19-byte record. The door behaviour's action 9 uses it to pick a reroute
     * chance.
     */
    public int variant;
    /**
     * Bit flags packed into record byte 2 by load and save. [0] mirrors the sprite, velocity and
     * hit boxes; [1] negates vertical velocity and acceleration; [3] keeps the actor alive, and
     * update returns false while it is clear; [2] is cleared by trigger actions 5 and 6.
     */
    public boolean[] flags;
    /**
     * [0] and [1] come from signed record bytes and [2] and [3] from unsigned shorts. Behaviours
     * reuse them as stage ids, counter indices, linked-object selectors and step counters.
     */
    public int[] params;
    /**
     * Added to velX and velY on every update after move. setAction loads them from the sprite's
     * extras.
     */
    public int accelX, accelY;
    /**
     * Per-behaviour tick counter. It is reset by turn and by most state changes, and compared with
     * thresholds such as 70 ticks or attackRange / 3.
     */
    public int stateTimer;
    /**
     * When true, nextFrame holds the last frame at the end of the action instead of wrapping to
     * frame 0. setAction resets it to false.
     */
    public boolean looping;
    /**
     * Set by nextFrame once the frame index runs past the action's point count, and cleared by
     * setAction. Most behaviours poll it to chain to the next action.
     */
    public boolean animDone;
    /**
     * Enemy hit points, which load sets to a base value times 100. tryAttack subtracts damage from
     * it, and drawHpBar shows it against maxHp. The hero's own HP lives in GameScreen.stats
     * instead.
     */
    public int hp;
    public int hitCooldown;
    /**
     * Signed offset of ±44 that follows the facing flag. setFacing negates it, and turn sets it to
     * ±moveDelta.
     */
    public int flipOffset;
    public int spriteOffset;
    /**
     * Body box as {left, top, right, bottom} in pixels relative to the position. computeHitBox
     * fills it, mirroring it when flags[0] is set, and overlaps, pushOther and the tile checks all
     * read it.
     */
    public int[] hitBox;
    /**
     * Attack box taken from bytes 4–7 of the frame's 8-byte entry. isHitBy reads it from the
     * attacker.
     */
    public int[] hitBoxAlt;
    public int persistent;
    public boolean reversed;
    public boolean active;
    /**
     * General AI tick counter. The monster and boss behaviours use it to leave a state after 6 or
     * 10 increments, and reset sets it to -1.
     */
    public int counter;
    /**
     * Index in GameWorld.activeObjects, derived in load as the record offset divided by 19. Many
     * behaviours drive neighbours by addressing slot + 1 … slot + 5 directly, so records must keep
     * their relative order.
     */
    public int slot;
    /**
     * Number of teleports done by the wander behaviour. After the fifth it resets to 0 and the
     * actor changes type.
     */
    public int attackCount;
    /**
     * updatePlayer only starts a fall when this is 0.
     */
    public int idleCount;
    /**
     * Only element [2] is read here, as the base damage the monster behaviours deal to the hero.
     */
    public int[] aimTarget;
    /**
     * Invulnerability ticks. hurt sets it to 3 and tryAttack to 2, and both refuse to act while it
     * is nonzero. update decrements it before any other check, so it keeps counting down even
     * while the actor is disabled or off screen.
     */
    public int cooldown;
    /**
     * tickWait counts this up to waitLimit and then resets it to 0.
     */
    public int waitCount;
    /**
     * Set by resetWait to 20, 40, 60, 80 or 100. While it is still 0, the first tickWait call
     * already returns true.
     */
    public int waitLimit;
    /**
     * Patrol bounds in fixed point. move clamps horizontal motion to them only when both are
     * positive, and isInInitRange ignores them when both are zero.
     */
    public int initBeginX;
    public int initEndX;
    /**
     * Tile types touched on each side during the last move, or -1 when no probe ran. Behaviours
     * treat hitBottom values 3 and 4 as standing on ground, and updateAirborne also lands on 5 and
     * 6.
     */
    public int hitTop;
    public int hitBottom;
    public int hitLeft;
    public int hitRight;
    /**
     * anyTrigger looks for a type 9 actor with this set, to keep a walking player from falling.
     */
    public boolean isTrigger;
    /**
     * True while any floating damage number is alive. drawEffects clears it once all 16 records
     * are empty, and the dying behaviours wait for that before dropping loot.
     */
    public boolean effectsActive;
    /**
     * Floating-number records of 6 ints each, 16 records (96 ints) as indexed by addEffect and
     * drawEffects.
     */
    public int[] effects;
    /**
     * Divisor for the HP bar. load sets it for boss types and for type 7 actors.
     */
    public int maxHp;
    /**
     * Counts draw calls of the hit flash. updateEffect shows effectFrame / 2 as the column and
     * stops at 8, giving 4 columns of 64 px, 2 ticks each.
     */
    public int effectFrame;
    /**
     * [1] and [2] hold the world-pixel centre of the hit flash, and [0] holds the kind passed to
     * startEffect.
     */
    public int[] effectPos;
    public boolean effectPlaying;

    public Actor() {
        // Defaults for a fresh actor. load and setState overwrite most of them, and flipOffset is
        // recomputed from the facing flag there.
        action = 1;
        flipOffset = 44;
        spriteOffset = -34;
        reversed = false;
        active = false;
        // Every array is allocated once here. reset and load only clear their contents, so
        // references handed out by computeHitBox and getAltHitBox stay valid for the actor's life.
        aimTarget = new int[4];
        waitCount = 0;
        waitLimit = 0;
        isTrigger = false;
        String[] names = {"", "幽灵", "牛头人", "蛇发女妖", "食尸鬼", "小恶魔", "牛头长官", "蛇女美杜莎",
                "哈迪斯", "牛头统帅", "机器人2", "机器人3", "机器人4", "机器人5", "机器人6", "机器人7", "机器人8"};
        // 102 ints, of which addEffect and drawEffects use the first 96 as 16 records of 6.
        effects = new int[102];
        effectPos = new int[4];
        flags = new boolean[4];
        hitBox = new int[4];
        hitBoxAlt = new int[4];
        params = new int[4];
    }

    // 重置角色
    public final void reset() {
        // Clears motion, animation and box state so the slot can be reused. hp, slot, params,
        // variant and the effect buffers keep their old values until load overwrites them.
        anim = null;
        posX = posY = 0;
        velX = velY = 0;
        accelX = accelY = 0;
        stateTimer = 0;
        for (int i = 0; i < 4; i++) {
            flags[i] = false;
            hitBox[i] = 0;
            hitBoxAlt[i] = 0;
        }
        frame = 0;
        frameTimer = 0;
        // action -1 with frame 0 leaves nextFrame free to run, but frame is only set to -1 by
        // setAction(-1, …). counter -1 makes the first ++counter in the AI land on 0.
        action = -1;
        frameIndex = 0;
        type = 0;
        counter = -1;
        looping = false;
        animDone = false;
        hitCooldown = 0;
    }

    // 加载角色
    public final void load(byte[] data, int pos) {
        // Each record is 19 bytes: type, action, flag bits, hp, variant, params[0], params[1],
        // then six unsigned shorts for x, y, patrol begin, patrol end, params[2] and params[3].
        // The slot is derived by assuming the records are packed from offset 0.
        slot = pos / 19;
        type = data[pos++];
        anim = GameWorld.sprites[type];
        action = data[pos++];
        byte flagBits = data[pos++];
        flags[0] = (flagBits & 1) != 0;
        flags[1] = (flagBits & 2) != 0;
        flags[2] = (flagBits & 4) != 0;
        flags[3] = (flagBits & 8) != 0;
        // flipOffset must follow the loaded facing, because setFacing only flips it when the
        // facing actually changes.
        flipOffset = flags[0] ? -44 : 44;
        // Masked to read 0–255, unlike the signed variant and params bytes. Boss and type 7 actors
        // replace it below.
        hp = data[pos++] & 0xFF;
        variant = data[pos++];
        params[0] = data[pos++];
        params[1] = data[pos++];
        posX = GameScreen.readUnsignedShortAt(data, pos) << 8;
        pos += 2;
        posY = GameScreen.readUnsignedShortAt(data, pos) << 8;
        pos += 2;
        initBeginX = GameScreen.readUnsignedShortAt(data, pos) << 8;
        pos += 2;
        initEndX = GameScreen.readUnsignedShortAt(data, pos) << 8;
        pos += 2;
        // params[2] and params[3] stay in pixels (not shifted). Some behaviours copy them into
        // entryPos as a spawn point.
        params[2] = GameScreen.readUnsignedShortAt(data, pos);
        pos += 2;
        params[3] = GameScreen.readUnsignedShortAt(data, pos);
        for (int k = 0; k < effects.length; k++) {
            effects[k] = 0;
        }
        // Door-like type 28 actors use counters[params[1]] as tens = level and last digit =
        // opened. For example, 131 on level 13 passes, so the door loads in its already-opened
        // action or is hidden by clearing flags[3].
        if (type == 28) {
            if (GameScreen.counters[params[1]] / 10 == GameScreen.levelIndex && GameScreen.counters[params[1]] % 10 == 1) {
                if (action == 0) {
                    flags[3] = false;
                }
                if (action == 1) {
                    action = 3;
                }
                if (action == 9) {
                    flags[3] = false;
                }
                if (action == 10) {
                    action = 12;
                }
                if (action == 14) {
                    action = 16;
                }
                if (action == 18 || action == 19 || action == 20 || action == 21) {
                    flags[3] = false;
                }
            }
        }
        // Slot 0 always takes the stored entry position and facing. This places the player at the
        // entry point chosen by the last trigger or door.
        if (slot == 0) {
            posX = GameScreen.entryPos[1] << 8;
            posY = GameScreen.entryPos[2] << 8;
            flags[0] = GameScreen.entryPos[0] != 0;
        }
        // When a teleport was started (teleporting set by updateTrigger), the matching destination
        // marker places the player beside it. destination / 100 must equal params[1] / 10. The
        // player is put 40 px (10240) inward from the 240 px mark.
        if (type == 1 && action == 3 && GameScreen.teleporting) {
            // Debug output to the console comparing the teleport destination group with this
            // marker's group.
            System.out.println(GameScreen.destination / 100 + "," + params[1] / 10);
            if (GameScreen.destination / 100 == params[1] / 10) {
                GameWorld.activeObjects[0].posX = posX;
                GameWorld.activeObjects[0].posY = posY;
                // The hero is placed 40 px toward the 240 px mark from the marker, so he does not
                // land on top of it and retrigger it. A marker at 100 px puts him at 140 px.
                if ((GameWorld.activeObjects[0].posX >> 8) < 240) {
                    GameWorld.activeObjects[0].posX += 10240;
                } else {
                    GameWorld.activeObjects[0].posX -= 10240;
                }
                // A marker past 240 px flips the hero; otherwise the marker itself is flipped.
                // params[0] 99 hides the marker after use.
                if ((posX >> 8) > 240) {
                    GameWorld.activeObjects[0].setFacing(true);
                } else {
                    setFacing(true);
                }
                if (params[0] == 99) {
                    flags[3] = false;
                }
            }
        } else if (type == 1 && action == 9) {
            // Action 9 trigger markers start on the hero's position, matching updateTrigger, which
            // keeps such markers following him.
            posX = GameWorld.activeObjects[0].posX;
            posY = GameWorld.activeObjects[0].posY;
        }
        // Action 3 markers in the leftmost 200 px are flipped.
        if (type == 1 && action == 3 && (posX >> 8) < 200) {
            setFacing(true);
        }
        if (type == 1) {
            // Debug output to the console of every trigger's action.
            System.out.println("m_iAct" + action);
        }
        if (type == 23 || type == 17 || type == 20 || type == 26 || type == 30) {
            // Boss HP by level. Any other level leaves baseHp at 0, so hp and maxHp are 0 and
            // drawHpBar returns before dividing by maxHp.
            int baseHp = 0;
            switch (GameScreen.levelIndex) {
                case 8:
                    baseHp = 200;
                    break;
                case 13:
                    baseHp = 800;
                    break;
                case 24:
                    baseHp = 2000;
                    break;
                case 44:
                    baseHp = 3000;
                    break;
            }
            hp = baseHp * 100;
            maxHp = hp;
        }
        if (type == 7) {
            // Early difficulty values restrict which monster kinds type 7 may turn into. 0 gives
            // 2 choices (types 7, 17), 1 gives 3, 2 gives 4, and anything else gives all 5.
            int choices = 5;
            if (GameScreen.difficulty == 0) {
                choices = 2;
            }
            if (GameScreen.difficulty == 1) {
                choices = 3;
            }
            if (GameScreen.difficulty == 2) {
                choices = 4;
            }
            // Math.abs of the remainder gives 0 … choices − 1. For example, choices 3 yields rolls
            // 0–2, which map to types 7, 17 and 20.
            int roll = Math.abs(GameScreen.random.nextInt() % choices);
            int baseHp = 0;
            // Example: level 10 gives 5 + 10 = 15, so hp is 1500. Level 30 gives 300 + 600 = 900,
            // so hp is 90000. Levels 43 and 44 are fixed at 500.
            if (GameScreen.levelIndex <= 5) {
                baseHp = 8;
            } else if (GameScreen.levelIndex <= 24) {
                baseHp = 5 + GameScreen.levelIndex;
            } else {
                baseHp = 300 + GameScreen.levelIndex * 20;
                if (GameScreen.levelIndex == 43 || GameScreen.levelIndex == 44) {
                    baseHp = 500;
                }
            }
            hp = baseHp * 100;
            maxHp = hp;
            // setState switches type and sprite. The final setAction below then replays the loaded
            // action on whichever sprite was chosen.
            switch (roll) {
                case 0:
                    setState(7, 0, false);
                    break;
                case 1:
                    setState(17, 0, false);
                    break;
                case 2:
                    setState(20, 0, false);
                    break;
                case 3:
                    setState(23, 0, false);
                    break;
                case 4:
                    setState(26, 0, false);
                    break;
            }
        }
        // Runs last so frame, boxes and velocities come from the final sprite and facing. Mode 1
        // loads the action's starting velocity and acceleration.
        setAction(action, 1);
    }

    // 保存角色标志位
    public final void save(byte[] data, int pos) {
        // Skips the type and action bytes. Only the flag byte at record offset 2 is written back.
        pos++;
        pos++;
        // Packs flags into bits 0–3, mirroring load. For example, flags[0] and flags[3] set give 1
        // + 8 = 9.
        byte packed = 0;
        if (flags[0]) {
            packed = 1;
        }
        if (flags[1]) {
            packed += 2;
        }
        if (flags[2]) {
            packed += 4;
        }
        if (flags[3]) {
            packed += 8;
        }
        data[pos] = packed;
    }

    // 画出多个动作精灵
    public final void draw(int offx, int offy) {
        // The listed types are painted even when off camera; all others need isOnScreen. Screen
        // position is world pixels minus the camera offset passed in.
        if (type <= 0 || type == 4 || type == 11 || type == 28 || type == 12 || type == 30 || type == 31 || type == 32 || isOnScreen(this)) {
            int renderX = (posX >> 8) - offx;
            int renderY = (posY >> 8) - offy;
            anim.paint(renderX, renderY, flags[0], flags[1], frame, slot);
            if (!(type == 1 || type == 12 || type == 11)) {
                // Floating numbers are skipped for types 1, 11 and 12.
                drawEffects();
            }
            drawHpBar();
            // The hit flash advances inside draw, so its 8-tick life is counted in draw calls, not
            // in updates.
            updateEffect();
            // Animation frames advance only here, and only in gameState 7. They advance freely
            // when there is no dialog and input is unlocked, and freeze while a dialog is pending
            // without the lock. While input is locked, they advance only on levels 20 and 22 with
            // no dialog.
            if (GameScreen.gameState == 7) {
                if (!GameScreen.dialogPending && !GameScreen.inputLocked) {
                    nextFrame(false);
                    return;
                } else if (!GameScreen.inputLocked) {
                    return;
                } else {
                    if (!(GameScreen.levelIndex == 22 || GameScreen.levelIndex == 20)) {
                        return;
                    }
                    if (GameScreen.dialogPending || GameScreen.gameState != 7) {
                        return;
                    }
                    nextFrame(false);
                }
            }
        }
    }

    // 逐帧播放动画
    private int nextFrame(boolean b0) {
        // With b0 true the duration check is skipped and the frame steps at once. Both -1 states
        // return -1 without touching anything.
        if (frame == -1) {
            return -1;
        } else if (frameTimer < 0) {
            return -1;
        } else {
            if (!b0) {
                frameTimer++;
                // getPointY gives the frame's duration in ticks. With duration 3, the first two
                // calls return the same frame and the third moves on.
                if (frameTimer < anim.getPointY(action, frameIndex)) {
                    return frame;
                }
            }
            frameIndex++;
            // Past the last point, a looping action stays on its last point, while others wrap to
            // point 0. Either way animDone is raised for the behaviours to see.
            if (frameIndex >= anim.pointCounts[action]) {
                if (looping) {
                    frameIndex--;
                } else {
                    frameIndex = 0;
                }
                animDone = true;
            }
            // The frame number is masked to 0–255 and the timer restarts for the new frame.
            frame = anim.getPointX(action, frameIndex) & 0xFF;
            frameTimer = 0;
            return frame;
        }
    }

    // 转身
    private void turn(int nextAction, int moveDelta) {
        // Held-key bits in 0x1010 flip the actor and negate the offset; bits in 0x2040 unflip it.
        // With neither pressed, the facing is kept. The new action then reloads velocities for
        // that facing.
        int keys = GameScreen.heldKeys;
        if ((keys & 0x1010) != 0) {
            flags[0] = true;
            flipOffset = -moveDelta;
        } else if ((keys & 0x2040) != 0) {
            flipOffset = moveDelta;
            flags[0] = false;
        }
        stateTimer = 0;
        setAction(nextAction, 1);
    }

    // 怪物攻击形态：命中玩家造成伤害，动作结束后恢复原形态
    private void updateMonsterAttack() {
        // Attack forms (types 8, 18, 21, 24, 27) hurt the hero while their attack box overlaps
        // him. The bonus equals the level index up to level 40 and 0 after that.
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        boolean hit = targetObj.isHitBy(this);
        int levelBonus = GameScreen.levelIndex;
        if (GameScreen.levelIndex > 40) {
            levelBonus = 0;
        }
        // This holds whenever the hero's action is 17 or lower. With heroSlot 1 he is hittable
        // only in action 7.
        boolean playerHittable = GameScreen.heroSlot == 0 && (targetObj.action == 0 || targetObj.action <= 17);
        boolean altHittable = GameScreen.heroSlot == 1 && targetObj.action == 7;
        if (hit && (playerHittable || altHittable)) {
            targetObj.hurt(aimTarget[2] + levelBonus, slot);
        }
        // The hero can still strike back during the attack animation.
        tryAttack(targetObj);
        switch (action) {
            case 0:
                if (animDone) {
                    // Action 0 ends by returning to the base form one type lower, for example 18 →
                    // 17. Action 1 chains into action 0.
                    setState(type - 1, 0, false);
                    return;
                }
                break;
            case 1:
                if (animDone) {
                    setAction(0, 1);
                    return;
                }
                break;
        }
    }

    // 跟随行为
    private void updateFollower() {
        switch (action) {
            case 0:
                return;
            case 1:
                posX = GameWorld.activeObjects[0].posX;
                // Sits 70 px above the hero while its animation plays, then becomes a type 1
                // marker in action 9.
                posY = GameWorld.activeObjects[0].posY - 17920;
                if (animDone) {
                    setState(1, 9, false);
                    return;
                }
                break;
        }
    }

    // 随机漫游行为
    private void updateWander() {
        switch (action) {
            case 1:
                if (animDone) {
                    setAction(3, 1);
                    // The operator order gives |r − 80| + 40 with r = nextInt() % screenWidth in
                    // (−width, width). For example, r = −100 gives x = camera + 220. The y offset
                    // is |(r % height) / 2| + 40.
                    posX = (GameWorld.cameraX + Math.abs(GameScreen.random.nextInt() % GameScreen.screenWidth - 80) + 40) << 8;
                    posY = (GameWorld.cameraY + Math.abs(GameScreen.random.nextInt() % GameScreen.screenHeight / 2) + 40) << 8;
                    // After five reappearances the wanderer retires to a trigger marker: slot 2
                    // becomes action 9, others action 10. Slot 3 also puts slot 0 into action 5.
                    if (++attackCount > 4) {
                        attackCount = 0;
                        if (slot == 2) {
                            setState(1, 9, false);
                        } else {
                            setState(1, 10, false);
                        }
                        if (slot == 3) {
                            GameWorld.activeObjects[0].setAction(5, 1);
                            return;
                        }
                        return;
                    }
                    return;
                }
                break;
            case 3:
                if (animDone) {
                    setAction(1, 1);
                    // While slot < 4, finishing action 3 wakes the next slot as a wanderer at a
                    // random spot, so slots relay one after another.
                    if (slot < 4) {
                        GameWorld.activeObjects[slot + 1].setState(39, 1, false);
                        GameWorld.activeObjects[slot + 1].posX = (GameWorld.cameraX + Math.abs(GameScreen.random.nextInt() % GameScreen.screenWidth - 80) + 40) << 8;
                        GameWorld.activeObjects[slot + 1].posY = (GameWorld.cameraY + Math.abs(GameScreen.random.nextInt() % GameScreen.screenHeight / 2) + 40) << 8;
                        return;
                    }
                    return;
                }
                break;
        }
    }

    // 悬浮移动行为
    private void updateFloat() {
        switch (action) {
            case 1:
                if (animDone) {
                    // Becomes a wanderer (type 39) in action 3 at a random spot, using the same
                    // formula as updateWander.
                    setState(39, 3, false);
                    posX = (GameWorld.cameraX + Math.abs(GameScreen.random.nextInt() % GameScreen.screenWidth - 80) + 40) << 8;
                    posY = (GameWorld.cameraY + Math.abs(GameScreen.random.nextInt() % GameScreen.screenHeight / 2) + 40) << 8;
                    return;
                }
                break;
        }
    }

    // 道具拾取行为
    private void updateItem() {
        switch (action) {
            case 0:
                // Pickups hide themselves and add one to stats[9] (action 0) or stats[10] (action
                // 1). updatePlayer spends those counts on the star and pound keys.
                if (touchesPlayer()) {
                    flags[3] = false;
                    GameScreen.stats[9]++;
                    return;
                }
                break;
            case 1:
                if (touchesPlayer()) {
                    flags[3] = false;
                    GameScreen.stats[10]++;
                    return;
                }
                break;
        }
    }

    // 攻击型移动行为
    private void updateAttacker() {
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        boolean hit = targetObj.isHitBy(this);
        boolean playerHittable = GameScreen.heroSlot == 0 && (targetObj.action == 0 || targetObj.action <= 17);
        boolean altHittable = GameScreen.heroSlot == 1 && targetObj.action == 7;
        if (hit && (playerHittable || altHittable)) {
            // Damage is reduced by the current record's stats[... + 6]. Records are 9 ints wide,
            // indexed by heroRecord.
            targetObj.hurt(aimTarget[2] - GameScreen.stats[GameScreen.heroRecord * 9 + 6], slot);
        }
        switch (action) {
            case 0:
                // Pushes the hero out of its body and lets him strike it before the scripted logic
                // runs.
                pushOther();
                tryAttack(targetObj);
                // params[0] steps through 0 (waiting until the hero is left of 100 px, then stage
                // 121 starts) and 1 (every 71 ticks, action 1 starts).
                if (params[0] == 0) {
                    if (targetObj.posX >> 8 < 100) {
                        GameScreen.startStage(121);
                        params[0] = 1;
                        return;
                    }
                    return;
                } else if (params[0] != 1) {
                    return;
                } else {
                    if (++stateTimer > 70) {
                        stateTimer = 0;
                        setAction(1, 1);
                        return;
                    }
                    return;
                }
            case 1:
                pushOther();
                tryAttack(targetObj);
                if (animDone) {
                    setAction(0, 1);
                    // Rolls 0–9. Six to nine (4 in 10) drops the object at slot + 1 on the hero's
                    // x at 85 px high; otherwise the object at slot + 2 appears on the hero in
                    // action 2.
                    int roll = Math.abs(GameScreen.random.nextInt() % 10);
                    if (roll > 5) {
                        GameWorld.activeObjects[slot + 1].posX = targetObj.posX;
                        GameWorld.activeObjects[slot + 1].posY = 21760;
                        GameWorld.activeObjects[slot + 1].setAction(3, 1);
                        return;
                    } else {
                        GameWorld.activeObjects[slot + 2].posX = targetObj.posX;
                        GameWorld.activeObjects[slot + 2].posY = targetObj.posY;
                        GameWorld.activeObjects[slot + 2].setAction(2, 1);
                        return;
                    }
                }
                return;
            case 2:
                if (animDone) {
                    setAction(6, 1);
                    return;
                }
                return;
            case 3:
                // Once below 431 px it is reset to posY 1, under one pixel from the top, and plays
                // action 4.
                if (posY >> 8 > 431) {
                    posY = 1;
                    setAction(4, 1);
                    return;
                }
                return;
            case 4:
                if (animDone) {
                    setAction(6, 1);
                    return;
                }
                return;
            case 5:
                // The final action removes the actor and locks input.
                if (animDone) {
                    GameScreen.inputLocked = true;
                    flags[3] = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 简单攻击行为
    private void updateSimple() {
        // The damage rule matches updateAttacker. Action 0 ends by switching to type 33 in action
        // 0.
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        boolean hit = targetObj.isHitBy(this);
        boolean playerHittable = GameScreen.heroSlot == 0 && (targetObj.action == 0 || targetObj.action <= 17);
        boolean altHittable = GameScreen.heroSlot == 1 && targetObj.action == 7;
        if (hit && (playerHittable || altHittable)) {
            targetObj.hurt(aimTarget[2] - GameScreen.stats[GameScreen.heroRecord * 9 + 6], slot);
        }
        tryAttack(targetObj);
        switch (action) {
            case 0:
                if (animDone) {
                    setState(33, 0, false);
                    return;
                }
                break;
        }
    }

    // 追踪型移动行为
    private void updateWatcher() {
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        // The result is discarded, but the call still refreshes this actor's attack box through
        // getAltHitBox.
        targetObj.isHitBy(this);
        pushOther();
        switch (action) {
            case 0:
                tryAttack(targetObj);
                // Every 71 ticks the watcher switches to type 35 when it is right of the hero and
                // to type 34 otherwise.
                if (++stateTimer > 70) {
                    stateTimer = 0;
                    if (posX > targetObj.posX) {
                        setState(35, 0, false);
                        return;
                    } else {
                        setState(34, 0, false);
                        return;
                    }
                }
                return;
            case 1:
                if (animDone) {
                    GameScreen.inputLocked = true;
                    flags[3] = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 射击型移动行为
    private void updateShooter() {
        // Deals a fixed 40 damage regardless of stats. It falls in action 1, restarts at 431 px in
        // action 2, and on rising above 270 px becomes type 30 in action 5.
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        boolean hit = targetObj.isHitBy(this);
        boolean playerHittable = GameScreen.heroSlot == 0 && (targetObj.action == 0 || targetObj.action <= 17);
        boolean altHittable = GameScreen.heroSlot == 1 && targetObj.action == 7;
        if (hit && (playerHittable || altHittable)) {
            targetObj.hurt(40, slot);
        }
        switch (action) {
            case 0:
                if (animDone) {
                    setAction(1, 1);
                    return;
                }
                return;
            case 1:
                if (posY >> 8 > 420) {
                    setAction(2, 1);
                    posY = 110336;
                    return;
                }
                return;
            case 2:
                if (posY >> 8 < 270) {
                    setState(30, 5, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 掉落攻击行为
    private void updateDropper() {
        // Deals a fixed 20 damage. When action 0 ends it becomes type 30 in action 1.
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        boolean hit = targetObj.isHitBy(this);
        boolean playerHittable = GameScreen.heroSlot == 0 && (targetObj.action == 0 || targetObj.action <= 17);
        boolean altHittable = GameScreen.heroSlot == 1 && targetObj.action == 7;
        if (hit && (playerHittable || altHittable)) {
            targetObj.hurt(20, slot);
        }
        switch (action) {
            case 0:
                if (animDone) {
                    setState(30, 1, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Boss战行为
    private void updateBoss() {
        // params[0] picks the boss script. 97 starts stage 88 after action 2 while storyProgress
        // is below 89, 98 starts stage 82 on every update the hero is past x 1600 px, and 99 runs
        // the fight below.
        if (params[0] == 97) {
            switch (action) {
                case 2:
                    if (animDone && GameScreen.storyProgress < 89) {
                        GameScreen.startStage(88);
                        return;
                    }
                    return;
            }
        }
        if (params[0] == 98 && GameWorld.activeObjects[0].posX >> 8 > 1600) {
            GameScreen.startStage(82);
        }
        if (params[0] == 99) {
            Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
            boolean hit = targetObj.isHitBy(this);
            boolean playerHittable = GameScreen.heroSlot == 0 && (targetObj.action == 0 || targetObj.action <= 17);
            boolean altHittable = GameScreen.heroSlot == 1 && targetObj.action == 7;
            if (hit && (playerHittable || altHittable)) {
                targetObj.hurt(45, slot);
            }
            switch (action) {
                case 0:
                    return;
                case 1:
                    // Only acts while the hero is within 264 px horizontally.
                    if (isNearPlayerX()) {
                        stateTimer++;
                        if (!tryAttack(targetObj) && animDone) {
                            if (canSeePlayer(80, 10) && targetObj.action != 24) {
                                if (stateTimer <= 26) {
                                    return;
                                }
                                // Because nextInt() can be negative, the remainder runs −9 … 9 and
                                // about 70 % of rolls pass ≤ 3, choosing type 31 over action 4.
                                if (GameScreen.random.nextInt() % 10 <= 3) {
                                    setState(31, 0, false);
                                } else {
                                    setAction(4, 1);
                                }
                                stateTimer = 0;
                                return;
                            } else if (isWithinX(20480) && isWithinY(0) && isActive() && targetObj.action != 24) {
                                if (!isFacing(targetObj)) {
                                    setFacing(!flags[0]);
                                    return;
                                }
                            } else if (shouldTurn(flags[0]) || tickWait() || isInInitRange()) {
                                setFacing(!flags[0]);
                                setAction(3, 1);
                            }
                            if (++counter > 6) {
                                setAction(3, 1);
                                counter = 0;
                                resetWait();
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 2:
                    // When action 2 ends, the object at slot + 1 becomes type 30 in action 6 at
                    // the hero's x and 431 px, and the boss moves to action 5.
                    if (animDone) {
                        GameWorld.activeObjects[slot + 1].setState(30, 6, false);
                        GameWorld.activeObjects[slot + 1].posX = targetObj.posX;
                        GameWorld.activeObjects[slot + 1].posY = 110336;
                        setAction(5, 1);
                        return;
                    }
                    return;
                case 3:
                    if (isNearPlayerX() && !tryAttack(targetObj)) {
                        if (canSeePlayer(80, 0) && targetObj.action != 24) {
                            setAction(1, 1);
                            // Each sighting counts in params[1]. The fifth sends the boss into
                            // action 4.
                            params[1]++;
                            if (params[1] > 4) {
                                setAction(4, 1);
                                return;
                            }
                            return;
                        } else if (isWithinX(20480) && isWithinY(0) && isActive() && targetObj.action != 24) {
                            if (++counter > 6) {
                                if (GameScreen.random.nextInt() % 10 <= 3) {
                                    setState(31, 0, false);
                                }
                                counter = 0;
                            }
                            if (!isFacing(targetObj)) {
                                setFacing(!flags[0]);
                                return;
                            }
                            return;
                        } else if (shouldTurn(flags[0]) || tickWait() ||
                                isInInitRange()) {
                            setFacing(!flags[0]);
                            setAction(1, 1);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                case 4:
                    tryAttack(targetObj);
                    // Once above 270 px, a 0–99 roll below 50 picks action 2; otherwise the actor
                    // becomes type 32.
                    if (posY >> 8 < 270) {
                        int roll = Math.abs(GameScreen.random.nextInt() % 100);
                        if (roll < 50) {
                            setAction(2, 1);
                            return;
                        } else {
                            setState(32, 0, false);
                            return;
                        }
                    }
                    return;
                case 5:
                    tryAttack(targetObj);
                    if (posY >> 8 > 431) {
                        setState(31, 0, false);
                        posY = 110336;
                        return;
                    }
                    return;
                case 6:
                    if (animDone) {
                        setAction(7, 1);
                        // Lifted 70 px when action 6 ends. Action 7 then turns it into a trigger
                        // marker in action 8.
                        posY -= 17920;
                        return;
                    }
                    return;
                case 7:
                    if (animDone) {
                        setState(1, 8, false);
                        return;
                    }
                    return;
            }
        }
    }

    // 门行为
    private void updateDoor() {
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        // The result is ignored, but the call refreshes the door's attack box.
        targetObj.isHitBy(this);
        switch (action) {
            case 0:
                // A key pickup: touching it hides it and arms the door two slots later by setting
                // that door's params[0] to 1.
                if (touchesPlayer()) {
                    flags[3] = false;
                    GameWorld.activeObjects[slot + 2].params[0] = 1;
                    return;
                }
                return;
            case 1:
                boolean pushed = pushOther();
                // The hero must be the type 0 actor in action 0 or 1, pushing against the door.
                // Armed doors start opening and count the opening; unarmed ones start stage
                // params[2].
                if (pushed && GameWorld.activeObjects[0].type == 0 && (GameWorld.activeObjects[0].action == 0 || GameWorld.activeObjects[0].action == 1)) {
                    if (params[0] == 1) {
                        GameWorld.activeObjects[0].setAction(0, 1);
                        System.out.println("可以打开门");
                        setAction(2, 1);
                        GameScreen.counters[params[1]]++;
                    } else {
                        GameWorld.activeObjects[0].setAction(0, 1);
                        GameScreen.startStage(params[2]);
                    }
                }
                // cameraTargetIndex is a slot. When it names this door and the camera has stopped,
                // the door plays its opening action.
                if (GameScreen.cameraTargetIndex == slot && !GameScreen.cameraMoving) {
                    setAction(2, 1);
                    return;
                }
                return;
            case 2:
                pushOther();
                if (animDone) {
                    setAction(3, 1);
                    if (GameScreen.cameraTargetIndex == slot) {
                        if (!GameScreen.cameraMoving) {
                            GameScreen.cameraTargetIndex = 0;
                            // After opening, cameraTargetIndex is reset to 0 and the counter's last
                            // digit becomes 1, which load() treats as "already open".
                            GameScreen.counters[params[1]]++;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                if (animDone) {
                    flags[3] = false;
                    return;
                }
                return;
            case 6:
                if (animDone) {
                    flags[3] = false;
                    return;
                }
                return;
            case 9:
                // Requires the hero to stand in action 0 and press fire. params[0] 31 stays shut,
                // showing stage 33, until counters 20 and 21 both end in 1.
                if (touchesPlayer() && GameWorld.activeObjects[0].type == 0 && GameWorld.activeObjects[0].action == 0 && isFireKey(true)) {
                    if (params[0] == 31 && (GameScreen.counters[20] % 10 != 1 || GameScreen.counters[21] % 10 != 1)) {
                        GameScreen.startStage(33);
                        return;
                    }
                    // params[0] 38 may reroute to destination 41 at (904, 431). The roll is 0–99
                    // and passes when ≤ chance, so variant 0 succeeds 51 % of the time; variants
                    // other than 0–2 keep chance 0, which still passes on a roll of 0.
                    if (params[0] == 38) {
                        int chance = 0;
                        if (variant == 0) {
                            chance = 50;
                        }
                        if (variant == 1) {
                            chance = 70;
                        }
                        if (variant == 2) {
                            chance = 35;
                        }
                        int roll = Math.abs(GameScreen.random.nextInt() % 100);
                        if (roll <= chance) {
                            params[0] = 141;
                            params[2] = 904;
                            params[3] = 431;
                        }
                    }
                    GameScreen.inputLocked = true;
                    // params[0] packs destination as facing*100 + marker. Example: 141 gives
                    // destination 41 and entryPos[0] 1. teleporting is cleared, so load() does not
                    // relocate via a teleport marker.
                    GameScreen.destination = params[0] % 100;
                    GameScreen.teleporting = false;
                    GameScreen.entryPos[1] = params[2];
                    GameScreen.entryPos[2] = params[3];
                    GameScreen.entryPos[0] = params[0] / 100;
                    return;
                }
                return;
            case 10:
                // params[0] 97 panels react to a hit only after 10 ticks and while counters[13]
                // ends in 0. params[2] picks the linked pair: 0 toggles slot + 3 and slot + 5,
                // while 1 and 2 both toggle slot + 3 and slot + 4, each from 14 to 15 or from 16
                // to 17.
                if (params[0] == 97) {
                    stateTimer++;
                    if (stateTimer > 10 && GameScreen.counters[13] % 10 == 0 && tryAttack(targetObj)) {
                        setAction(11, 1);
                        if (params[2] == 0) {
                            if (GameWorld.activeObjects[slot + 3].action == 14) {
                                GameWorld.activeObjects[slot + 3].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 3].action == 16) {
                                GameWorld.activeObjects[slot + 3].setAction(17, 1);
                            }
                            if (GameWorld.activeObjects[slot + 5].action == 14) {
                                GameWorld.activeObjects[slot + 5].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 5].action == 16) {
                                GameWorld.activeObjects[slot + 5].setAction(17, 1);
                            }
                        } else if (params[2] == 1) {
                            if (GameWorld.activeObjects[slot + 3].action == 14) {
                                GameWorld.activeObjects[slot + 3].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 3].action == 16) {
                                GameWorld.activeObjects[slot + 3].setAction(17, 1);
                            }
                            if (GameWorld.activeObjects[slot + 4].action == 14) {
                                GameWorld.activeObjects[slot + 4].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 4].action == 16) {
                                GameWorld.activeObjects[slot + 4].setAction(17, 1);
                            }
                        } else if (params[2] == 2) {
                            if (GameWorld.activeObjects[slot + 3].action == 14) {
                                GameWorld.activeObjects[slot + 3].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 3].action == 16) {
                                GameWorld.activeObjects[slot + 3].setAction(17, 1);
                            }
                            if (GameWorld.activeObjects[slot + 4].action == 14) {
                                GameWorld.activeObjects[slot + 4].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 4].action == 16) {
                                GameWorld.activeObjects[slot + 4].setAction(17, 1);
                            }
                        }
                        stateTimer = 0;
                        return;
                    }
                    return;
                } else if (tryAttack(targetObj)) {
                    setAction(11, 1);
                    return;
                } else {
                    return;
                }
            case 11:
                if (animDone) {
                    // After opening, params[0] 99 bumps its counter, and when counters 7, 8 and 9
                    // all end in 1, slot 31 opens and counter 10 increases. 98 bumps counter 12 as
                    // well, and 95 starts stage 34 once counters 20 and 21 both end in 1.
                    setAction(12, 1);
                    if (params[0] == 99) {
                        GameScreen.counters[params[1]]++;
                        if (GameScreen.counters[7] % 10 == 1 && GameScreen.counters[8] % 10 == 1 && GameScreen.counters[9] % 10 == 1) {
                            GameWorld.activeObjects[31].setAction(2, 1);
                            GameScreen.counters[10]++;
                            return;
                        }
                        return;
                    } else if (params[0] == 98) {
                        GameScreen.counters[12]++;
                        GameScreen.counters[params[1]]++;
                        return;
                    } else if (params[0] == 97) {
                        return;
                    } else {
                        if (params[0] == 95) {
                            GameScreen.counters[params[1]]++;
                            if (GameScreen.counters[20] % 10 == 1 && GameScreen.counters[21] % 10 == 1) {
                                GameScreen.startStage(34);
                                return;
                            }
                            return;
                        }
                        // Any other panel points the camera at the door two slots on. That door
                        // opens once the camera stops there.
                        GameScreen.cameraTargetIndex = slot + 2;
                        return;
                    }
                } else {
                    return;
                }
            case 12:
                if (params[0] == 97) {
                    stateTimer++;
                    // Mirrors action 10, but moves to action 13, which returns to 10 when its
                    // animation ends, so the panel can be hit again.
                    if (stateTimer > 10 && GameScreen.counters[13] % 10 == 0 && tryAttack(targetObj)) {
                        stateTimer = 0;
                        setAction(13, 1);
                        if (params[2] == 0) {
                            if (GameWorld.activeObjects[slot + 3].action == 14) {
                                GameWorld.activeObjects[slot + 3].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 3].action == 16) {
                                GameWorld.activeObjects[slot + 3].setAction(17, 1);
                            }
                            if (GameWorld.activeObjects[slot + 5].action == 14) {
                                GameWorld.activeObjects[slot + 5].setAction(15, 1);
                                return;
                            } else if (GameWorld.activeObjects[slot + 5].action == 16) {
                                GameWorld.activeObjects[slot + 5].setAction(17, 1);
                                return;
                            } else {
                                return;
                            }
                        } else if (params[2] == 1) {
                            if (GameWorld.activeObjects[slot + 3].action == 14) {
                                GameWorld.activeObjects[slot + 3].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 3].action == 16) {
                                GameWorld.activeObjects[slot + 3].setAction(17, 1);
                            }
                            if (GameWorld.activeObjects[slot + 4].action == 14) {
                                GameWorld.activeObjects[slot + 4].setAction(15, 1);
                                return;
                            } else if (GameWorld.activeObjects[slot + 4].action == 16) {
                                GameWorld.activeObjects[slot + 4].setAction(17, 1);
                                return;
                            } else {
                                return;
                            }
                        } else if (params[2] != 2) {
                            return;
                        } else {
                            if (GameWorld.activeObjects[slot + 3].action == 14) {
                                GameWorld.activeObjects[slot + 3].setAction(15, 1);
                            } else if (GameWorld.activeObjects[slot + 3].action == 16) {
                                GameWorld.activeObjects[slot + 3].setAction(17, 1);
                            }
                            if (GameWorld.activeObjects[slot + 4].action == 14) {
                                GameWorld.activeObjects[slot + 4].setAction(15, 1);
                                return;
                            } else if (GameWorld.activeObjects[slot + 4].action == 16) {
                                GameWorld.activeObjects[slot + 4].setAction(17, 1);
                                return;
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 13:
                if (animDone) {
                    setAction(10, 1);
                    return;
                }
                return;
            case 14:
                boolean pushedPlayer = pushOther();
                if (pushedPlayer && GameWorld.activeObjects[0].type == 0 && (GameWorld.activeObjects[0].action == 0 || GameWorld.activeObjects[0].action == 1)) {
                    // Pushing into this object as the standing or walking hero starts stage 99.
                    GameScreen.startStage(99);
                    return;
                }
                return;
            case 15:
                if (animDone) {
                    // Once all four objects in slots 28–31 rest in action 16, counters[13]
                    // increases. That makes its last digit nonzero and stops the action 10/12
                    // panels from toggling them.
                    setAction(16, 1);
                    int doneCount = 0;
                    for (int offset = 0; offset < 4; offset++) {
                        if (GameWorld.activeObjects[28 + offset].action == 16) {
                            doneCount++;
                        }
                    }
                    if (doneCount == 4) {
                        GameScreen.counters[13]++;
                        return;
                    }
                    return;
                }
                return;
            case 16:
                return;
            case 17:
                if (animDone) {
                    setAction(14, 1);
                    return;
                }
                return;
            case 18:
                // Actions 18–21 are touch pickups that bump counters[params[1]]. When the paired
                // counter (15, 14, 18 or 17) ends in 1, the actor shows action 5 or 6 and counters
                // 16 or 19 advance; otherwise it is simply hidden.
                if (touchesPlayer()) {
                    GameScreen.counters[params[1]]++;
                    if (GameScreen.counters[15] % 10 == 1) {
                        setAction(5, 1);
                        if (GameScreen.levelIndex == 20) {
                            GameScreen.counters[16]++;
                        }
                        if (GameScreen.levelIndex == 21) {
                            // On levels 21 and 23 this also starts action 2 on a fixed slot (23 or
                            // 22).
                            GameWorld.activeObjects[23].setAction(2, 1);
                            GameScreen.counters[16]++;
                            return;
                        }
                        return;
                    } else {
                        flags[3] = false;
                        return;
                    }
                } else {
                    return;
                }
            case 19:
                if (touchesPlayer()) {
                    GameScreen.counters[params[1]]++;
                    if (GameScreen.counters[14] % 10 == 1) {
                        setAction(5, 1);
                        if (GameScreen.levelIndex == 20) {
                            GameScreen.counters[16]++;
                        }
                        if (GameScreen.levelIndex == 21) {
                            GameWorld.activeObjects[23].setAction(2, 1);
                            GameScreen.counters[16]++;
                            return;
                        }
                        return;
                    } else {
                        flags[3] = false;
                        return;
                    }
                } else {
                    return;
                }
            case 20:
                if (touchesPlayer()) {
                    GameScreen.counters[params[1]]++;
                    if (GameScreen.counters[18] % 10 == 1) {
                        setAction(6, 1);
                        if (GameScreen.levelIndex == 22) {
                            GameScreen.counters[19]++;
                        }
                        if (GameScreen.levelIndex == 23) {
                            GameWorld.activeObjects[22].setAction(2, 1);
                            GameScreen.counters[19]++;
                            return;
                        }
                        return;
                    } else {
                        flags[3] = false;
                        return;
                    }
                } else {
                    return;
                }
            case 21:
                if (touchesPlayer()) {
                    GameScreen.counters[params[1]]++;
                    if (GameScreen.counters[17] % 10 == 1) {
                        setAction(6, 1);
                        if (GameScreen.levelIndex == 22) {
                            GameScreen.counters[19]++;
                        }
                        if (GameScreen.levelIndex == 23) {
                            GameWorld.activeObjects[22].setAction(2, 1);
                            GameScreen.counters[19]++;
                            return;
                        }
                        return;
                    } else {
                        flags[3] = false;
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    // 怪物死亡：结算奖励并随机掉落道具
    private void updateDying() {
        switch (action) {
            case 0:
                if (animDone) {
                    setAction(1, 1);
                    // The kill reward scales with difficulty: (difficulty + 1) * 4. Example:
                    // difficulty 2 gives 12. Levels 8, 13 and 24 add a fixed bonus.
                    GameScreen.addProgress((GameScreen.difficulty + 1) * 4);
                    if (GameScreen.levelIndex == 8) {
                        GameScreen.addProgress(50);
                    }
                    if (GameScreen.levelIndex == 13) {
                        GameScreen.addProgress(100);
                    }
                    if (GameScreen.levelIndex == 24) {
                        GameScreen.addProgress(200);
                    }
                    // On levels 3–5 and 38, GameScreen.monstersLeft counts the kills still
                    // needed. Reaching 0 locks input.
                    if (GameScreen.levelIndex >= 3 && GameScreen.levelIndex <= 5) {
                        GameScreen.monstersLeft--;
                        if (GameScreen.monstersLeft <= 0) {
                            GameScreen.inputLocked = true;
                        }
                    }
                    if (GameScreen.levelIndex == 38) {
                        GameScreen.monstersLeft--;
                        if (GameScreen.monstersLeft <= 0) {
                            GameScreen.inputLocked = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Waits for its floating numbers to finish. Then a 0–99 roll below 15 drops item
                // action 0 and one above 85 (14 values) drops item action 1; otherwise the body is
                // hidden.
                if (!effectsActive) {
                    int roll = Math.abs(GameScreen.random.nextInt() % 100);
                    if (roll < 15) {
                        setState(37, 0, false);
                    } else if (roll > 85) {
                        setState(37, 1, false);
                    } else {
                        flags[3] = false;
                    }
                    // params[2] values 6, 7 and 9 mark special monsters whose removal also locks
                    // input.
                    if (params[2] == 6) {
                        GameScreen.inputLocked = true;
                    }
                    if (params[2] == 7) {
                        GameScreen.inputLocked = true;
                    }
                    if (params[2] == 9) {
                        GameScreen.inputLocked = true;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 怪物攻击行为
    private void updateMonster() {
        // Base-form monsters (types 7, 17, 20, 23, 26). The damage rule matches updateAttacker,
        // but only the hero in slot 0 can be hit.
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        boolean hit = targetObj.isHitBy(this);
        boolean playerHittable = GameScreen.heroSlot == 0 && (targetObj.action == 0 || targetObj.action <= 17);
        if (hit && playerHittable) {
            targetObj.hurt(aimTarget[2] - GameScreen.stats[GameScreen.heroRecord * 9 + 6], slot);
        }
        // Ranges are in pixels: attackRange is how close the hero must be in front, and chaseRange
        // is how close before the monster turns to face him. For example, type 2 and type 20
        // attack within 72 px and chase within 100 px.
        int attackRange = 0;
        int chaseRange = 0;
        switch (type) {
            case 2:
            case 20:
                attackRange = 72;
                chaseRange = 100;
                break;
            case 7:
            case 26:
                attackRange = 120;
                chaseRange = 80;
                break;
            case 17:
            case 23:
                attackRange = 48;
                chaseRange = 80;
                break;
        }
        // Monsters with params[2] 6 or 7 only turn toward a hero within 20 px.
        if (params[2] == 6 || params[2] == 7) {
            chaseRange = 20;
        }
        switch (action) {
            case 0:
                // Idle state: only runs while the hero is within 264 px and after the current
                // animation has finished.
                if (!isNearPlayerX()) {
                    return;
                }
                stateTimer++;
                if (tryAttack(targetObj) || !animDone) {
                    return;
                }
                if (canSeePlayer(attackRange, 10) && targetObj.action != 24) {
                    // Attacks at most once per attackRange / 3 ticks, for example every 24 ticks
                    // at range 72. About 70 % of rolls switch to the attack form (type + 1, whose
                    // action is 1 for type 26); the rest play action 4.
                    if (stateTimer <= attackRange / 3) {
                        return;
                    }
                    if (GameScreen.random.nextInt() % 10 <= 3) {
                        if (type != 26) {
                            setState(type + 1, 0, false);
                        } else {
                            setState(type + 1, 1, false);
                        }
                    } else {
                        setAction(4, 1);
                    }
                    stateTimer = 0;
                    // Debug marker printed to the console on every attack decision; the two below
                    // mark turning and starting to walk.
                    System.out.println("aaaaaaaaaaaaaaaaaaaa");
                    return;
                } else if (isWithinX(chaseRange << 8) && isWithinY(0) && isActive() && targetObj.action != 24) {
                    if (!isFacing(targetObj)) {
                        setFacing(!flags[0]);
                        return;
                    }
                } else if (shouldTurn(flags[0]) || tickWait() || isInInitRange()) {
                    setFacing(!flags[0]);
                    setAction(0, 1);
                    System.out.println("bbbbbbbbbbbbbbbbbbbbb");
                }
                // After 7 idle ticks of decision the monster starts walking in action 1 and picks
                // a new random wait.
                if (++counter > 6) {
                    setAction(1, 1);
                    System.out.println("cccccccccccccccc");
                    counter = 0;
                    resetWait();
                    return;
                }
                return;
            case 1:
                // Walking state: a hero in attack range stops it to action 0. In chase range it
                // may switch to the attack form every 11 ticks and keeps facing him; otherwise it
                // patrols and turns at obstacles.
                if (isNearPlayerX() && !tryAttack(targetObj)) {
                    if (canSeePlayer(attackRange, 0) && targetObj.action != 24) {
                        setAction(0, 1);
                        return;
                    } else if (isWithinX(chaseRange << 8) && isWithinY(0) && isActive() && targetObj.action != 24) {
                        if (++counter > 10) {
                            if (GameScreen.random.nextInt() % 10 <= 3) {
                                if (type != 26) {
                                    setState(type + 1, 0, false);
                                } else {
                                    setState(type + 1, 1, false);
                                }
                            }
                            counter = 0;
                        }
                        if (!isFacing(targetObj)) {
                            setFacing(!flags[0]);
                            return;
                        }
                        return;
                    } else if (shouldTurn(flags[0]) || tickWait() ||
                            isInInitRange()) {
                        setFacing(!flags[0]);
                        setAction(0, 1);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 2:
                // Death in place: the rewards and kill counting match updateDying's action 0, then
                // action 3 drops loot like updateDying's action 1.
                if (animDone) {
                    setAction(3, 1);
                    GameScreen.addProgress((GameScreen.difficulty + 1) * 4);
                    if (GameScreen.levelIndex == 8) {
                        GameScreen.addProgress(50);
                    }
                    if (GameScreen.levelIndex == 13) {
                        GameScreen.addProgress(100);
                    }
                    if (GameScreen.levelIndex == 24) {
                        GameScreen.addProgress(200);
                    }
                    if (GameScreen.levelIndex >= 3 && GameScreen.levelIndex <= 5) {
                        GameScreen.monstersLeft--;
                        if (GameScreen.monstersLeft <= 0) {
                            GameScreen.inputLocked = true;
                        }
                    }
                    if (GameScreen.levelIndex == 38) {
                        GameScreen.monstersLeft--;
                        if (GameScreen.monstersLeft <= 0) {
                            GameScreen.inputLocked = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (!effectsActive) {
                    int roll = Math.abs(GameScreen.random.nextInt() % 100);
                    if (roll < 15) {
                        setState(37, 0, false);
                        return;
                    } else if (roll > 85) {
                        setState(37, 1, false);
                        return;
                    } else {
                        flags[3] = false;
                        return;
                    }
                }
                return;
            case 4:
                // Action 4 is an in-place attack; the hero can still hit back during it.
                tryAttack(targetObj);
                if (animDone) {
                    setAction(0, 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 触发器行为
    private void updateTrigger() {
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        // Markers in any action other than 0 and 2–7 are kept on the hero's position.
        if (action != 0 && action != 3 && action != 6 && action != 2 && action != 5 && action != 4 && action != 7) {
            posX = targetObj.posX;
            posY = targetObj.posY;
        }
        switch (action) {
            case 0:
                // Fires while the hero's position is within 16 px of the marker on both axes and
                // he is standing or walking. It stops him, stores params[1..3] as the next entry
                // facing and position, and locks input.
                if ((targetObj.posX >> 8) + 16 > posX >> 8 && targetObj.posX >> 8 < (posX >>
                        8) + 16 && (targetObj.posY >> 8) + 16 > (posY >> 8) &&
                        (targetObj.posY >> 8) < (posY >> 8) + 16 && (
                        targetObj.action == 1 || targetObj.action == 0)) {
                    targetObj.setAction(0, 1);
                    GameScreen.entryPos[0] = params[1];
                    GameScreen.entryPos[1] = params[2];
                    GameScreen.entryPos[2] = params[3];
                    GameScreen.inputLocked = true;
                    return;
                }
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                if ((targetObj.posX >> 8) + 16 > posX >> 8 && targetObj.posX >> 8 < (posX >>
                        8) + 16 && (targetObj.posY >> 8) + 16 > (posY >> 8) &&
                        (targetObj.posY >> 8) < (posY >> 8) + 16 && (
                        GameWorld.activeObjects[0].action == 0 || GameWorld.activeObjects[0].action == 1) && targetObj.type == 0 && params[0] != 99) {
                    // destination packs the marker group in the hundreds: params[0] + (params[1] %
                    // 10) × 100. For example, params[0] 41 and params[1] 23 give 341, and load
                    // matches 341 / 100 = 3 against a marker whose params[1] / 10 is 3.
                    GameScreen.teleporting = true;
                    GameScreen.destination = params[0];
                    GameScreen.destination += params[1] % 10 * 100;
                    GameWorld.activeObjects[2].flags[3] = false;
                    GameWorld.activeObjects[0].posX = posX;
                    GameWorld.activeObjects[0].posY = posY;
                    GameScreen.inputLocked = true;
                    return;
                }
                return;
            case 4:
                // params[1] 0 is the entry side: passing right of it points the camera at the next
                // slot, and params[2] 1 releases it. params[1] 1 is the exit: after 10 ticks it
                // hands the camera back to slot - 1 and marks it with params[2] 1.
                if (params[1] == 0) {
                    if (params[2] != 1) {
                        if (targetObj.posX > posX && targetObj.posY <= posY && (
                                GameWorld.activeObjects[0].action == 0 || GameWorld.activeObjects[0].action == 1)) {
                            GameWorld.activeObjects[0].setAction(0, 1);
                            GameScreen.cameraTargetIndex = slot + 1;
                            return;
                        }
                        return;
                    } else if (GameScreen.cameraMoving) {
                        return;
                    } else {
                        GameScreen.cameraTargetIndex = 0;
                        return;
                    }
                } else if (params[1] != 1 || GameScreen.cameraTargetIndex != slot || GameScreen.cameraMoving) {
                    return;
                } else {
                    if (++stateTimer > 10) {
                        GameScreen.cameraTargetIndex = slot - 1;
                        GameWorld.activeObjects[slot - 1].params[2] = 1;
                        stateTimer = 0;
                        flags[3] = false;
                        return;
                    }
                    return;
                }
            case 5:
                // Fires once the hero is right of and not below the marker while standing or
                // walking. It applies sprite params[0] to this slot, starts stage params[1] and
                // then disables itself.
                if (targetObj.posX > posX && targetObj.posY <= posY && (
                        GameWorld.activeObjects[0].action == 0 || GameWorld.activeObjects[0].action == 1)) {
                    GameWorld.activeObjects[0].setAction(0, 1);
                    GameScreen.applySprite(params[0], slot);
                    GameScreen.startStage(params[1]);
                    flags[2] = false;
                    flags[3] = false;
                    return;
                }
                return;
            case 6:
                // Like action 5, but ignores the hero's action and starts stage params[0]. A value
                // of 1 also disarms the next slot.
                if (targetObj.posX > posX && targetObj.posY <= posY) {
                    GameScreen.startStage(params[0]);
                    flags[2] = false;
                    flags[3] = false;
                    if (params[0] == 1) {
                        GameWorld.activeObjects[slot + 1].params[0] = 0;
                        return;
                    }
                    return;
                }
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            default:
                return;
        }
    }

    // 发射飞行物（类型16），飞出屏幕后回收
    private void updateTurret() {
        switch (action) {
            case 0:
                if (animDone) {
                    setAction(1, 1);
                    // Chooses which neighbour to fire. slot + 2 is used only when it is in action
                    // 10 and this actor shares the hero's x; otherwise slot + 3 is used.
                    int cannonIdx = 2;
                    if (GameWorld.activeObjects[slot + 2].action == 10) {
                        if (posX == GameWorld.activeObjects[0].posX) {
                            cannonIdx = 2;
                        } else {
                            cannonIdx = 3;
                        }
                    } else {
                        cannonIdx = 3;
                    }
                    GameWorld.activeObjects[slot + cannonIdx].setState(16, 2, false);
                    // The shot starts 78 px higher and 35 px ahead in the facing direction.
                    GameWorld.activeObjects[slot + cannonIdx].posY -= 19968;
                    GameWorld.activeObjects[slot + cannonIdx].setFacing(flags[0]);
                    GameWorld.activeObjects[slot + cannonIdx].posX += (flags[0] ? -35 : 35) << 8;
                    return;
                }
                return;
            case 1:
                if (animDone) {
                    setState(1, 10, false);
                    return;
                }
                return;
            case 2:
                // In flight (action 2) the shot is recycled once it is 30 px beyond camera x + 240
                // on its travel side. It then becomes a type 1 marker parked on the hero.
                if (!flags[0]) {
                    if (posX >> 8 > GameWorld.cameraX + 240 + 30) {
                        setState(1, 10, false);
                        posX = GameWorld.activeObjects[0].posX;
                        posY = GameWorld.activeObjects[0].posY;
                        return;
                    }
                    return;
                } else if (posX >> 8 < GameWorld.cameraX - 30) {
                    setState(1, 10, false);
                    posX = GameWorld.activeObjects[0].posX;
                    posY = GameWorld.activeObjects[0].posY;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    // 连续发射两个飞行物（类型15），飞出屏幕后回收
    private void updateCannon() {
        switch (action) {
            case 0:
                if (animDone) {
                    setAction(1, 1);
                    // Fires two shots in turn, slot + 2 at the end of action 0 and slot + 3 at the
                    // end of action 1, both 78 px up and 35 px ahead. Action 2 then retires the
                    // cannon to a marker.
                    GameWorld.activeObjects[slot + 2].setState(15, 3, false);
                    GameWorld.activeObjects[slot + 2].posY -= 19968;
                    GameWorld.activeObjects[slot + 2].setFacing(flags[0]);
                    GameWorld.activeObjects[slot + 2].posX += (flags[0] ? -35 : 35) << 8;
                    return;
                }
                return;
            case 1:
                if (animDone) {
                    setAction(2, 1);
                    GameWorld.activeObjects[slot + 3].setState(15, 3, false);
                    GameWorld.activeObjects[slot + 3].setFacing(flags[0]);
                    GameWorld.activeObjects[slot + 3].posY -= 19968;
                    GameWorld.activeObjects[slot + 3].posX += (flags[0] ? -35 : 35) << 8;
                    return;
                }
                return;
            case 2:
                if (animDone) {
                    setState(1, 10, false);
                    return;
                }
                return;
            case 3:
                // Type 15 shots in action 3 retire to a type 1 marker 30 px past the camera edge,
                // as in updateTurret, but without moving to the hero.
                if (!flags[0]) {
                    if (posX >> 8 > GameWorld.cameraX + 240 + 30) {
                        setState(1, 10, false);
                        return;
                    }
                    return;
                } else if (posX >> 8 < GameWorld.cameraX - 30) {
                    setState(1, 10, false);
                    return;
                } else {
                    return;
                }
        }
    }

    // 动画播放完毕后转为触发器（类型1，动作10）
    private void updateStatic() {
        // Skill effects (types 9–14) turn into type 1 markers in action 10 once their animation
        // ends.
        switch (action) {
            case 0:
                if (animDone) {
                    setState(1, 10, false);
                    return;
                }
                return;
            case 1:
                if (animDone) {
                    setState(1, 10, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 动画播放完毕后转为触发器（类型1，动作9）
    private void updateSwitch() {
        // Types 5 and 6 turn into type 1 markers in action 9 when their action ends.
        switch (action) {
            case 0:
                if (animDone) {
                    setState(1, 9, false);
                    return;
                }
                return;
            case 1:
                if (animDone) {
                    setState(1, 9, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 动作播放完毕后恢复为类型0
    private void updateCasting() {
        // Casting poses return the actor to type 0 standing. Action 4 goes on to 5 and places slot
        // + 3 as type 13 at 149 px ahead of the hero.
        switch (action) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                if (animDone) {
                    setState(0, 0, false);
                    return;
                }
                return;
            case 4:
                if (animDone) {
                    setAction(5, 1);
                    GameWorld.activeObjects[slot + 3].setState(13, 1, false);
                    GameWorld.activeObjects[slot + 3].setFacing(flags[0]);
                    // The x comes from slot 0, not from this actor, so the effect is anchored to
                    // the hero.
                    GameWorld.activeObjects[slot + 3].posX = GameWorld.activeObjects[0].posX + ((flags[0] ? -149 : 149) << 8);
                    return;
                }
                return;
            case 7:
                if (animDone) {
                    setAction(8, 1);
                    return;
                }
                return;
            case 8:
                if (animDone) {
                    setAction(9, 1);
                    return;
                }
                return;
            case 9:
                if (animDone) {
                    setState(0, 0, false);
                    return;
                }
                return;
            case 10:
                if (animDone) {
                    setAction(11, 1);
                    return;
                }
                return;
            case 11:
                if (animDone) {
                    setState(0, 0, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // 动作结束后：着地则恢复为类型0，否则转为类型2
    private void updateHeroMove() {
        switch (action) {
            case 0:
                if (animDone) {
                    // Ends on the ground (hitBottom 3 or 4) as type 0; otherwise it falls as type
                    // 2 in action 2.
                    if (hitBottom == 3 || hitBottom == 4) {
                        setState(0, 0, false);
                        return;
                    } else {
                        setState(2, 2, false);
                        return;
                    }
                }
                return;
            case 1:
                if (animDone) {
                    setAction(2, 1);
                    // The object in slot 2 becomes type 6, 40 px to the facing side and 60 px up.
                    // Its action, 0 or 1, follows the facing.
                    if (flags[0]) {
                        GameWorld.activeObjects[2].setState(6, 0, false);
                        GameWorld.activeObjects[2].posX -= 10240;
                    } else {
                        GameWorld.activeObjects[2].setState(6, 1, false);
                        GameWorld.activeObjects[2].posX += 10240;
                    }
                    GameWorld.activeObjects[2].posY -= 15360;
                    return;
                }
                return;
            case 2:
                if (animDone) {
                    if (hitBottom == 3 || hitBottom == 4) {
                        setState(0, 0, false);
                        return;
                    } else {
                        setState(2, 2, false);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    // 类型2的行为：空中动作，落地后恢复为类型0
    private void updateAirborne() {
        switch (action) {
            case 0:
            case 1:
                // Key 7 and key 9 switch to type 3 poses mid-air. Key 9 also places slot 2 as type
                // 6, 60 px up, with the opposite action choice to updateHeroMove.
                if (isKey7(true)) {
                    setState(3, 1, false);
                    return;
                } else if (isKey9(true)) {
                    setState(3, 0, false);
                    if (flags[0]) {
                        GameWorld.activeObjects[2].setState(6, 1, false);
                    } else {
                        GameWorld.activeObjects[2].setState(6, 0, false);
                    }
                    GameWorld.activeObjects[2].posY -= 15360;
                    return;
                } else if (isJumpKey(true)) {
                    // doubleJumped lets only one second jump fire until the actor lands
                    // again, where it is cleared.
                    if (!GameScreen.doubleJumped) {
                        GameScreen.doubleJumped = true;
                        setAction(0, 1);
                        GameWorld.activeObjects[2].setState(5, 0, false);
                        return;
                    }
                    return;
                } else if (animDone) {
                    // Rising actions 0 and 1 chain into 1 and then into the falling action 2.
                    setAction(action + 1, 1);
                    return;
                } else {
                    return;
                }
            case 2:
                if (isKey7(true)) {
                    setState(3, 1, false);
                    return;
                } else if (isKey9(true)) {
                    setState(3, 0, false);
                    if (flags[0]) {
                        GameWorld.activeObjects[2].setState(6, 1, false);
                    } else {
                        GameWorld.activeObjects[2].setState(6, 0, false);
                    }
                    GameWorld.activeObjects[2].posY -= 15360;
                    return;
                } else if (isJumpKey(true)) {
                    if (!GameScreen.doubleJumped) {
                        GameScreen.doubleJumped = true;
                        setAction(0, 1);
                        GameWorld.activeObjects[2].setState(5, 0, false);
                        return;
                    }
                    return;
                } else if (hitBottom == 3 || hitBottom == 4 || hitBottom == 5 || hitBottom == 6) {
                    setState(0, 0, false);
                    GameScreen.doubleJumped = false;
                    return;
                } else {
                    return;
                }
            case 3:
                if (animDone) {
                    // When action 3 ends, slot 1 becomes type 38 70 px above and a flash starts.
                    // Action 4 then waits with no logic until something outside this method
                    // changes it.
                    setAction(action + 1, 1);
                    GameWorld.activeObjects[1].setState(38, 1, false);
                    GameWorld.activeObjects[1].posY = posY - 17920;
                    GameScreen.startFlash(0, -1);
                    return;
                }
                return;
            case 4:
                return;
            case 5:
                // Falls until it reaches the y saved in safeY, then snaps there and resets
                // the flash state.
                if (posY >= GameScreen.safeY) {
                    posY = GameScreen.safeY;
                    setState(0, 0, false);
                    GameScreen.flashTimer = 0;
                    GameScreen.flashDone = true;
                    GameScreen.flashActive = false;
                    return;
                }
                return;
        }
    }

    // 玩家逻辑更新（跳跃、攻击、状态管理）
    private void updatePlayer() {
        // The bonus level skips all player logic, including stage triggers.
        if (GameScreen.bonusLevel) {
            return;
        }
        // On level 44 at story 81, walking past 347 px re-enables slots 6–12 and starts stage 138.
        if (GameScreen.levelIndex == 44 && GameScreen.storyProgress == 81 && posX >> 8 > 347) {
            for (int i = 0; i < 7; i++) {
                GameWorld.activeObjects[6 + i].flags[3] = true;
            }
            GameScreen.startStage(138);
        }
        switch (action) {
            case 0:
                // Standing on tile 3 or 4 records the position in safeX/safeY, which falls and the
                // type 2 action 5 descent reuse.
                if (hitBottom == 3 || hitBottom == 4) {
                    GameScreen.safeX = posX;
                    GameScreen.safeY = posY;
                }
                // Fire and key 0 cast the two equipped skills. hitBottom must not be -1 and
                // gameState must not be 94.
                if (isFireKey(true) && hitBottom != -1 && GameScreen.gameState != 94) {
                    spawnChild(GameScreen.equippedSkills[0]);
                    stateTimer = 0;
                    return;
                } else if (isKey0(false) && hitBottom != -1 && GameScreen.gameState != 94) {
                    spawnChild(GameScreen.equippedSkills[1]);
                    stateTimer = 0;
                    return;
                } else if (isKey3(true)) {
                    // Costs 70 of stats[3] and enters type 2 action 3, saving the current y for
                    // the later descent.
                    if (GameScreen.stats[3] >= 70) {
                        GameScreen.stats[3] -= 70;
                        setState(2, 3, false);
                        GameScreen.safeY = posY;
                        return;
                    }
                    return;
                } else if (isStarKey(false)) {
                    // Uses one stats[9] item to restore 20 % of stats[2] into stats[1], capped at
                    // the maximum. With a maximum of 250, HP 220 becomes 250.
                    if (GameScreen.stats[9] > 0 && GameScreen.stats[1] < GameScreen.stats[2]) {
                        GameScreen.stats[9]--;
                        GameWorld.activeObjects[2].setState(29, 1, false);
                        GameScreen.stats[1] += (GameScreen.stats[2] * 20) / 100;
                        if (GameScreen.stats[1] > GameScreen.stats[2]) {
                            GameScreen.stats[1] = GameScreen.stats[2];
                            return;
                        }
                        return;
                    }
                    return;
                } else if (isPoundKey(false)) {
                    // Uses one stats[10] item to restore 50 % of stats[4] into stats[3], capped
                    // the same way.
                    if (GameScreen.stats[10] > 0 && GameScreen.stats[3] < GameScreen.stats[4]) {
                        GameScreen.stats[10]--;
                        GameWorld.activeObjects[2].setState(29, 1, false);
                        GameScreen.stats[3] += (GameScreen.stats[4] * 50) / 100;
                        if (GameScreen.stats[3] > GameScreen.stats[4]) {
                            GameScreen.stats[3] = GameScreen.stats[4];
                            return;
                        }
                        return;
                    }
                    return;
                } else {
                    // Key 7 does not return, so the jump and walk checks below still run in the
                    // same tick.
                    if (isKey7(false)) {
                        setState(3, 1, false);
                    }
                    if (isKey9(false)) {
                        setState(3, 0, false);
                        if (flags[0]) {
                            GameWorld.activeObjects[2].setState(6, 1, false);
                        } else {
                            GameWorld.activeObjects[2].setState(6, 0, false);
                        }
                        GameWorld.activeObjects[2].posY -= 15360;
                        return;
                    }
                    if (isJumpKey(true)) {
                        // A jump turns the actor into type 2 and moves slot 2 onto the hero for
                        // its effect.
                        setState(2, 0, false);
                        GameWorld.activeObjects[2].posX = posX;
                        GameWorld.activeObjects[2].posY = posY;
                    }
                    // Holding a walk key for more than 2 ticks starts walking via turn. A fresh
                    // press only sets the facing and restarts the current action.
                    if (isWalkKey(true) && ++stateTimer > 2) {
                        turn(1, 44);
                        counter = 0;
                        break;
                    }
                    if (isWalkKey(false)) {
                        setFacing(isLeftKey(true));
                        setAction(action, 1);
                        counter = 0;
                        break;
                    }
                    // With no floor contact and idleCount 0, the fall starts. safeX is set 14 px
                    // back from the facing side, so a later return lands behind the ledge.
                    if (idleCount == 0 && hitBottom != 4 && hitBottom != 3 && hitBottom != 5 && hitBottom != 6 && hitBottom != 0) {
                        GameScreen.safeX = posX + ((flags[0] ? 14 : -14) << 8);
                        GameScreen.safeY = posY;
                        setState(2, 1, false);
                    }
                }
                break;
            case 1:
                if (isJumpKey(true)) {
                    setState(2, 0, false);
                    GameScreen.safeX = posX + ((flags[0] ? 10 : -10) << 8);
                    GameScreen.safeY = posY;
                    break;
                }
                if (isWalkKey(true)) {
                    counter++;
                } else {
                    setAction(0, 1);
                }
                // A walking hero falls off an edge unless a type 9 trigger is active.
                if (idleCount == 0 && hitBottom != 4 && hitBottom != 3 && hitBottom != 5 && hitBottom != 6 && !anyTrigger()) {
                    GameScreen.safeX = posX + ((flags[0] ? 14 : -14) << 8);
                    GameScreen.safeY = posY;
                    setState(2, 1, false);
                }
                break;
            case 2:
                // The dying action ends by disabling the hero and restarting the level.
                if (animDone) {
                    flags[3] = false;
                    GameScreen.startLevel();
                }
                break;
            default:
                break;
        }
        // actionEnabled 2 starts stage params[0]; 3 starts params[0] − 1, except that 80 maps to
        // stage 137. Both only apply while the standing hero carries a positive params[0].
        if (GameScreen.actionEnabled == 2 && type == 0 && action == 0 && params[0] > 0 && params[0] != 0) {
            GameScreen.startStage(params[0]);
        }
        if (GameScreen.actionEnabled == 3 && type == 0 && action == 0 && params[0] > 0) {
            if (params[0] == 80) {
                GameScreen.startStage(137);
                return;
            }
            if (params[0] != 0) {
                GameScreen.startStage(params[0] - 1);
            }
        }
    }

    // 生成子对象
    private void spawnChild(int skill) {
        // Skill index 0–7 selects the hero's casting pose (type 4, actions 0–4, 6, 7 and 10) and
        // turns slot + 1 into the matching skill effect (types 9–16), facing the same way. Skills
        // 2, 5 and 6 also offset the effect by 30 px up, 21 px ahead or 23 px ahead.
        switch (skill) {
            case 0:
                setState(4, 0, false);
                GameWorld.activeObjects[slot + 1].setState(9, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                return;
            case 1:
                setState(4, 1, false);
                GameWorld.activeObjects[slot + 1].setState(10, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                return;
            case 2:
                setState(4, 2, false);
                GameWorld.activeObjects[slot + 1].setState(11, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                GameWorld.activeObjects[slot + 1].posY -= 7680;
                return;
            case 3:
                setState(4, 3, false);
                GameWorld.activeObjects[slot + 1].setState(12, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                return;
            case 4:
                setState(4, 4, false);
                GameWorld.activeObjects[slot + 1].setState(13, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                return;
            case 5:
                setState(4, 6, false);
                GameWorld.activeObjects[slot + 1].setState(14, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                GameWorld.activeObjects[slot + 1].posX += (flags[0] ? -21 : 21) << 8;
                return;
            case 6:
                setState(4, 7, false);
                GameWorld.activeObjects[slot + 1].setState(15, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                GameWorld.activeObjects[slot + 1].posX += (flags[0] ? -23 : 23) << 8;
                return;
            case 7:
                setState(4, 10, false);
                GameWorld.activeObjects[slot + 1].setState(16, 0, false);
                GameWorld.activeObjects[slot + 1].setFacing(flags[0]);
                return;
            default:
                return;
        }
    }

    // 角色是否在屏幕附近（部分类型始终视为在屏内）
    private static boolean isOnScreen(Actor obj) {
        // Listed types always count as visible. Others must have their hit box within 150 px of
        // the camera rectangle on every side.
        if (obj.type == 7 || obj.type == 12 || obj.type == 11 || obj.type == 13 || obj.type == 14 || obj.type == 1 || obj.type == 28) {
            return true;
        } else if ((obj.posX >> 8) + obj.hitBox[0] <=
                GameWorld.cameraX + GameScreen.screenWidth + 150 && (obj.posX >> 8) +
                obj.hitBox[2] >= GameWorld.cameraX - 150 && (obj.posY >> 8) +
                obj.hitBox[1] <= GameWorld.cameraY + GameScreen.screenHeight + 150 &&
                (obj.posY >> 8) + obj.hitBox[3] >= GameWorld.cameraY - 150) {
            return true;
        } else {
            return false;
        }
    }

    // 更新角色状态（物理、AI、攻击逻辑）
    public final boolean update() {
        if (cooldown > 0) {
            cooldown--;
        }
        // Disabled or frameless actors skip movement and behaviour, and the caller sees false.
        if (!flags[3]) {
            return false;
        }
        if (frame == -1) {
            return false;
        }
        // Off-screen actors of type 1 and above freeze, except boss types 30–32. Type 0 and
        // negative types always update.
        if ((type >= 1 && type != 30 && type != 31 && type != 32) && !isOnScreen(this)) {
            return false;
        }
        if (hitCooldown > 0) {
            hitCooldown--;
        }
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 36:
                // Types 10, 33–35 and 37–39 never move through physics here.
                move(false);
                break;
        }
        // Acceleration is applied after move, so it affects the next tick's motion. Fall speed is
        // capped at 16 px per tick.
        velX += accelX;
        velY += accelY;
        if (velY > 4096) {
            velY = 4096;
        }
        switch (type) {
            case 0:
                updatePlayer();
                break;
            case 1:
                updateTrigger();
                break;
            case 2:
                updateAirborne();
                break;
            case 3:
                updateHeroMove();
                break;
            case 4:
                updateCasting();
                break;
            case 5:
            case 6:
                updateSwitch();
                break;
            case 7:
            case 17:
            case 20:
            case 23:
            case 26:
                updateMonster();
                break;
            case 8:
            case 18:
            case 21:
            case 24:
            case 27:
                updateMonsterAttack();
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                updateStatic();
                break;
            case 15:
                updateCannon();
                break;
            case 16:
                updateTurret();
                break;
            case 19:
            case 22:
            case 25:
                updateDying();
                break;
            case 28:
                updateDoor();
                break;
            case 29:
                updateFollower();
                break;
            case 30:
                updateBoss();
                break;
            case 31:
                updateDropper();
                break;
            case 32:
                updateShooter();
                break;
            case 33:
                updateWatcher();
                break;
            case 34:
            case 35:
                updateSimple();
                break;
            case 36:
                updateAttacker();
                break;
            case 37:
                updateItem();
                break;
            case 38:
                updateFloat();
                break;
            case 39:
                updateWander();
                break;
        }
        return true;
    }

    // 按速度分步移动，并逐步检测地图碰撞
    private boolean move(boolean force) {
        // A still actor keeps its previous hit* values, because they are only reset further down.
        if (!force && velX == 0) {
            if (velY == 0) {
                return false;
            }
        }
        int velXTile = 0;
        int velYTile = 0;
        int iTemp = 0;
        int iterMax = 0;
        // Splits the move into steps of at most about one tile, so a fast actor cannot skip a
        // wall. For example, with 16 px tiles, velX 8192 (32 px) gives 8192 / 16 >> 8 = 2, so 3
        // steps of 2730.
        iTemp = Math.abs(velX / GameScreen.tileWidth) >> 8;
        int iTemp2 = Math.abs(velY / GameScreen.tileHeight) >> 8;
        if (iTemp >= iTemp2) {
            iterMax = iTemp;
        } else {
            iterMax = iTemp2;
        }
        iterMax++;
        velXTile = velX / iterMax;
        velYTile = velY / iterMax;
        hitLeft = -1;
        hitRight = -1;
        hitTop = -1;
        hitBottom = -1;
        // Walkers (every type not listed) refuse to step off ledges, into walls or past the world
        // edges, and stay inside their patrol bounds when both are set.
        if (!(type == 0 || type == 1 || type == 2 || type == 3 || type == 9 || type == 13 || type == 15 || type == 16 || type == 36)) {
            if ((!isGroundAhead(velXTile > 0) && velYTile == 0) || atLedge(velXTile > 0) || atEdge(posX >> 8, velXTile > 0)) {
                velXTile = 0;
            }
            if (initBeginX > 0 && initEndX > 0) {
                if (posX < initBeginX && velXTile < 0) {
                    velXTile = 0;
                }
                if (posX > initEndX && velXTile > 0) {
                    velXTile = 0;
                }
            }
        }
        int iMapDirX;
        int iMapDirY;
        for (iTemp = 0; iTemp < iterMax; iTemp++) {
            posX += velXTile;
            if (velX != 0) {
                if (velX > 0) {
                    iMapDirX = 1;
                } else {
                    iMapDirX = -1;
                }
                // Each axis is stepped and then checked against tiles. A blocked axis stops
                // stepping for the remaining sub-steps while the other continues.
                if (checkTileX(iMapDirX, false)) {
                    velXTile = 0;
                }
            }
            posY += velYTile;
            if (velY != 0) {
                if (velY > 0) {
                    iMapDirY = 1;
                } else {
                    iMapDirY = -1;
                }
                if (checkTileY(iMapDirY, false)) {
                    velYTile = 0;
                }
            }
        }
        // A blocked vertical move zeroes velY. Landing while falling also drops accelY until the
        // next setAction reloads it.
        if (velYTile == 0) {
            if (velY > 0) {
                accelY = 0;
            }
            velY = 0;
        }
        // Sides the actor did not push into are probed one pixel out, so
        // hitLeft/hitRight/hitTop/hitBottom describe contact on all four sides.
        if (hitLeft == -1 && velX <= 0) {
            checkTileX(-1, true);
        }
        if (hitRight == -1 && velX >= 0) {
            checkTileX(1, true);
        }
        if (hitTop == -1 && velY <= 0) {
            checkTileY(-1, true);
        }
        if (hitBottom == -1 && velY >= 0) {
            checkTileY(1, true);
        }
        return true;
    }

    /**
     * Fire reads heldKeys when flag is true and keyState when false. Dialogs and locked input
     * suppress it.
     */
    private static boolean isFireKey(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        } else {
            int keys = flag ? GameScreen.heldKeys : GameScreen.keyState;
            if ((keys & 0x4020) != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Unlike isFireKey, flag true reads keyState and false reads heldKeys; isLeftKey, isKey9,
     * isKey7, isKey3 and isKey0 follow this mapping too. A cursor of -1 also blocks the jump.
     */
    private static boolean isJumpKey(boolean flag) {
        if (GameScreen.cursor == -1 || GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.keyState : GameScreen.heldKeys;
        if ((keys & 0x404) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isLeftKey(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.keyState : GameScreen.heldKeys;
        if ((keys & 0x1010) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Walk uses the isFireKey mapping (true reads heldKeys) and accepts any bit of 0x3050, which
     * covers both masks used by turn.
     */
    private static boolean isWalkKey(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.heldKeys : GameScreen.keyState;
        if ((keys & 0x3050) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isPoundKey(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.heldKeys : GameScreen.keyState;
        if ((keys & 0x80000) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isStarKey(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.heldKeys : GameScreen.keyState;
        if ((keys & 0x40000) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isKey9(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.keyState : GameScreen.heldKeys;
        if ((keys & 0x200) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isKey7(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.keyState : GameScreen.heldKeys;
        if ((keys & 0x80) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isKey3(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.keyState : GameScreen.heldKeys;
        if ((keys & 0x8) != 0) {
            return true;
        }
        return false;
    }

    private static boolean isKey0(boolean flag) {
        if (GameScreen.dialogPending || GameScreen.inputLocked) {
            return false;
        }
        int keys = flag ? GameScreen.keyState : GameScreen.heldKeys;
        if ((keys & 0x1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Re-facing mirrors everything that depends on direction (velocity, acceleration, flipOffset
     * and the body box), so motion continues the other way. Setting the same facing does nothing.
     */
    private void setFacing(boolean facing) {
        if (flags[0] == facing) {
            return;
        }
        flags[0] = facing;
        velX = -velX;
        accelX = -accelX;
        flipOffset = -flipOffset;
        computeHitBox();
    }

    /**
     * Every call in this file passes mode 1.
     */
    public final void setAction(int newAction, int mode) {
        animDone = false;
        action = newAction;
        // Action -1 hides the actor. frame -1 stops update and nextFrame, and computeHitBox leaves
        // the box all zero.
        if (action == -1) {
            frame = -1;
            frameIndex = -1;
            computeHitBox();
            return;
        }
        frameIndex = 0;
        frameTimer = 0;
        frame = anim.getPointX(action, frameIndex);
        looping = false;
        computeHitBox();
        // Mode bit 1 loads four values per action from extras (vx, vy, ax, ay), mirrored by
        // flags[0] for x. vy is negated by flags[1] or reversed, but ay only by flags[1].
        if ((mode & 1) > 0) {
            velX = anim.extras[action * 4 + 0];
            if (flags[0]) {
                velX = -velX;
            }
            velY = anim.extras[action * 4 + 1];
            if (flags[1] || reversed) {
                velY = -velY;
            }
            accelX = anim.extras[action * 4 + 2];
            if (flags[0]) {
                accelX = -accelX;
            }
            accelY = anim.extras[action * 4 + 3];
            if (flags[1]) {
                accelY = -accelY;
            }
        }
    }

    private int[] computeHitBox() {
        // Each frame owns 8 bytes in offsets: body left, top, right, bottom, then the attack box.
        // Facing mirrors x by swapping and negating, so a −10 … 12 box becomes −12 … 10.
        for (int i = 0; i < 4; i++) {
            hitBox[i] = 0;
        }
        byte[] aBAct = anim.offsets;
        if (frame != -1 && aBAct != null) {
            frame &= 0xFF;
            hitBox[1] = aBAct[frame * 8 + 1];
            hitBox[3] = aBAct[frame * 8 + 3];
            if (flags[0]) {
                hitBox[0] = (byte) (-aBAct[frame * 8 + 2]);
                hitBox[2] = (byte) (-aBAct[frame * 8 + 0]);
            } else {
                hitBox[0] = aBAct[frame * 8 + 0];
                hitBox[2] = aBAct[frame * 8 + 2];
            }
        }
        return hitBox;
    }

    private int[] getAltHitBox() {
        // Same layout as computeHitBox but reads bytes 4–7. It is refreshed on every call because
        // isHitBy asks the attacker for it.
        byte[] aBAct = anim.offsets;
        for (int i = 0; i < 4; i++) {
            hitBoxAlt[i] = 0;
        }
        if (frame != -1 && aBAct != null) {
            hitBoxAlt[1] = aBAct[frame * 8 + 4 + 1];
            hitBoxAlt[3] = aBAct[frame * 8 + 4 + 3];
            if (flags[0]) {
                hitBoxAlt[0] = -aBAct[frame * 8 + 4 + 2];
                hitBoxAlt[2] = -aBAct[frame * 8 + 4 + 0];
            } else {
                hitBoxAlt[0] = aBAct[frame * 8 + 4 + 0];
                hitBoxAlt[2] = aBAct[frame * 8 + 4 + 2];
            }
        }
        return hitBoxAlt;
    }

    // 对方的攻击框是否与本角色的身体框重叠
    public final boolean isHitBy(Actor obj) {
        // True when the attacker's current attack box overlaps this actor's body box, both placed
        // at their owners' positions.
        int[] aOtherHitBox = obj.getAltHitBox();
        return overlaps(obj.posX, obj.posY, aOtherHitBox, 0);
    }

    private boolean overlaps(int otherX, int otherY, int[] otherBox, int margin) {
        // A zero-width attack box means the frame has no attack.
        if (otherBox[0] == otherBox[2]) {
            return false;
        }
        int[] ownBox = getHitBox();
        // The subtraction binds before the shift, so dx and dy are the pixel offset of the other
        // actor. The test is an inclusive rectangle overlap, widened by margin on every side.
        int dx = otherX - posX >> 8;
        int dy = otherY - posY >> 8;
        if (dx + otherBox[0] <= ownBox[2] + margin && dy + otherBox[1] <= ownBox[3] + margin) {
            if ((dx + otherBox[2] >= ownBox[0] - margin) && dy + otherBox[3] >= ownBox[1] - margin) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private int[] getHitBox() {
        // hitBox is allocated in the constructor, so this returns the box from the last
        // computeHitBox call.
        if (hitBox == null) {
            computeHitBox();
        }
        return hitBox;
    }

    private void hurt(int damage, int attackerSlot) {
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        // Hits on the hero are ignored for 3 updates after one lands.
        if (cooldown != 0) {
            return;
        }
        if (!effectPlaying) {
            startEffect(Math.abs(GameScreen.random.nextInt() % 3), posX >> 8, posY >> 8);
        }
        int damage2 = damage;
        // A zero or negative damage still hurts: 1 + nextInt() % 3 gives −1 … 3, and values below
        // 1 become 1, so the final damage is 1–3.
        if (damage2 <= 0) {
            damage2 = 1 + GameScreen.random.nextInt() % 3;
            if (damage2 <= 0) {
                damage2 = 1;
            }
        }
        cooldown = 3;
        // From level 42 on, hits show numbers but no longer reduce the hero's HP record.
        if (GameScreen.levelIndex < 42) {
            GameScreen.stats[GameScreen.heroRecord * 9 + 1] -= damage2;
        }
        addEffect(damage2, (posX >> 8) - 11, (posY >> 8) - 50, 0);
        // Only the hit that empties HP lays the hero down; another would restart his fall, and
        // the level would not restart while he is still being struck.
        if (GameScreen.stats[GameScreen.heroRecord * 9 + 1] <= 0 && GameScreen.stats[GameScreen.heroRecord * 9 + 1] + damage2 > 0) {
            if (type == 17 || type == 18) {
                targetObj.setState(0, 2, false);
            } else {
                targetObj.setState(0, 2, false);
            }
        }
    }

    private boolean tryAttack(Actor obj) {
        // Lets the hero's attack hit this actor. findTarget supplies the attacker; only types 0
        // and below, 2, 9–16 and 39 count, and only when this actor's cooldown is 0.
        Actor attacker = GameWorld.findTarget(this);
        if (obj.action < 0) {
            if (GameScreen.heroSlot == 0) {
                return false;
            }
        }
        if (attacker == null) {
            return false;
        }
        if (attacker.type > 0 && attacker.type != 2 && attacker.type != 39 && (attacker.type < 9 || attacker.type > 16)) {
            return false;
        }
        if (cooldown != 0) {
            return false;
        }
        int baseDamage = 10;
        switch (attacker.type) {
            case 9:
                baseDamage = 5;
                break;
            case 10:
                baseDamage = 8;
                break;
            case 11:
                baseDamage = 20;
                break;
            case 12:
                baseDamage = 13;
                break;
            case 13:
                baseDamage = 5;
                break;
            case 14:
                baseDamage = 9;
                break;
            case 15:
                baseDamage = 4;
                break;
            case 16:
                baseDamage = 7;
                break;
        }
        int iTemp = 1;
        iTemp = Math.abs(GameScreen.random.nextInt() % 100);
        // A 0–99 roll not above getMagicPower doubles the damage and selects the large number
        // font.
        if (iTemp > (GameScreen.getMagicPower())) {
            iTemp = 1;
        } else {
            iTemp = 2;
        }
        int damage = 0;
        if (attacker.type != 39) {
            // The integer steps run left to right. With attack 50, random 20, base 10, no double
            // and card level 2: 70 × 10 / 10 = 70, then × 1 × 2 = 140, × 5 = 700, / 10 = 70.
            damage = ((GameScreen.getAttackPower() + Math.abs(GameScreen.random.nextInt() % 40)) * baseDamage / 10) * iTemp * GameScreen.getCardLevel(attacker.type - 9) * 5 / 10;
        } else {
            damage = ((GameScreen.getAttackPower() + Math.abs(GameScreen.random.nextInt() % 40)) * 30 / 10) * iTemp * GameScreen.getCardLevel(2) * 5 / 10;
        }
        if (!effectPlaying) {
            startEffect(Math.abs(GameScreen.random.nextInt() % 3), posX >> 8, posY >> 8);
        }
        cooldown = 2;
        hp = hp - damage;
        if (iTemp == 1) {
            addEffect(damage, (posX >> 8) - 11, (posY >> 8) - 50, 0);
        } else {
            addEffect(damage, (posX >> 8) - 11, (posY >> 8) - 50, 1);
        }
        // At 0 HP each base or attack form switches to its death type: 7/8 → 7 action 2, 17/18 →
        // 19, 20/21 → 22, 23/24 → 25, 26/27 → 26 action 2. Special params[2] values also award
        // progress and start a stage.
        switch (type) {
            case 7:
            case 8:
                if (hp <= 0) {
                    setState(7, 2, false);
                }
                break;
            case 17:
            case 18:
                if (hp <= 0) {
                    setState(19, 0, false);
                    if (params[2] == 6) {
                        GameScreen.addProgress(100);
                        GameScreen.startStage(49);
                    }
                    if (params[2] == 9) {
                        GameScreen.addProgress(700);
                        GameScreen.startStage(105);
                    }
                }
                break;
            case 20:
            case 21:
                if (hp <= 0) {
                    setState(22, 0, false);
                    if (params[2] == 7) {
                        GameScreen.addProgress(180);
                        GameScreen.startStage(56);
                    }
                }
                break;
            case 23:
            case 24:
                if (hp <= 0) {
                    setState(25, 0, false);
                }
                break;
            case 26:
            case 27:
                if (hp <= 0) {
                    setState(26, 2, false);
                }
                break;
            case 30:
            case 31:
            case 32:
                // Boss parts share GameScreen.gaugeValue. On level 44 dropping below half locks
                // input, and reaching 0 starts stage 142 only if input was not already locked.
                if (GameScreen.gaugeValue > 0) {
                    GameScreen.gaugeValue -= damage;
                }
                if (GameScreen.levelIndex == 44 && GameScreen.gaugeValue < GameScreen.gaugeMax / 2) {
                    GameScreen.inputLocked = true;
                }
                if (GameScreen.gaugeValue <= 0 && !GameScreen.inputLocked) {
                    GameScreen.startStage(142);
                    flags[3] = false;
                    GameScreen.inputLocked = true;
                    return true;
                }
                break;
            case 33:
            case 34:
            case 35:
                // For types 33–35 the reward fires on a hit after the gauge is already at 0, not
                // on the hit that empties it.
                if (GameScreen.gaugeValue > 0) {
                    GameScreen.gaugeValue -= damage;
                } else {
                    GameScreen.addProgress(500);
                    GameScreen.startStage(117);
                    setState(33, 1, false);
                }
                break;
            case 36:
                // Type 36 finishes on the hit that takes the gauge from positive to 0 or below.
                if (GameScreen.gaugeValue > 0) {
                    GameScreen.gaugeValue -= damage;
                    if (GameScreen.gaugeValue <= 0) {
                        GameScreen.addProgress(1000);
                        setAction(5, 1);
                        GameScreen.startStage(127);
                    }
                }
                break;
        }
        return true;
    }

    private boolean isNearPlayerX() {
        // 67584 is 264 px in fixed point. The check is horizontal only.
        if (Math.abs(posX - GameWorld.activeObjects[GameScreen.heroSlot].posX) < 67584) {
            return true;
        }
        return false;
    }

    private boolean isWithinX(int threshold) {
        if (Math.abs(posX - GameWorld.activeObjects[GameScreen.heroSlot].posX) <= threshold) {
            return true;
        }
        return false;
    }

    private boolean isWithinY(int threshold) {
        if (Math.abs(posY - GameWorld.activeObjects[GameScreen.heroSlot].posY) <= threshold) {
            return true;
        }
        return false;
    }

    private void resetWait() {
        waitCount = 0;
        // Picks a wait of 20, 40, 60, 80 or 100 ticks.
        waitLimit = Math.abs(GameScreen.random.nextInt() % 5) * 20 + 20;
    }

    private boolean tickWait() {
        waitCount++;
        if (waitCount >= waitLimit) {
            waitCount = 0;
            return true;
        }
        return false;
    }

    private boolean canSeePlayer(int xRange, int yRange) {
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        // Ranges are given in pixels and shifted to fixed point. The target must also be on the
        // side this actor faces, and the hero must not be in slot 4.
        if (isWithinX(xRange << 8) && isWithinY(yRange << 8) && isFacing(targetObj) && isActive()) {
            return true;
        }
        return false;
    }

    private boolean isFacing(Actor targetObj) {
        // Returns flags[0] when the target has the larger x and !flags[0] otherwise.
        if (posX - targetObj.posX < 0 ? flags[0] : !flags[0]) {
            return true;
        }
        return false;
    }

    private static boolean isActive() {
        // False only when heroSlot is 4.
        if (GameScreen.heroSlot == 0) {
            return true;
        }
        if (GameScreen.heroSlot == 4) {
            return false;
        }
        return true;
    }

    private boolean shouldTurn(boolean forward) {
        // Turn when there is no ground ahead, a wall on the facing side or the world edge within
        // 16 px. The ground check uses the argument, but the wall and edge checks use flags[0].
        if (isGroundAhead(forward) && !atLedge(flags[0]) && !atEdge(posX >> 8, flags[0])) {
            return false;
        }
        return true;
    }

    private boolean isInInitRange() {
        // With both bounds zero the patrol is unbounded. Otherwise the result is true when the
        // actor is at or past a bound on its facing side: at or left of begin while unflipped, or
        // at or right of end while flipped.
        if (initBeginX == 0 && initEndX == 0) {
            return false;
        }
        // Debug output to the console on every call with bounds set.
        System.out.println("initBeginX = " + initBeginX + " initEndX = " + initEndX);
        if ((posX > initBeginX || flags[0]) && (posX < initEndX || !flags[0])) {
            return false;
        }
        return true;
    }

    private static boolean atEdge(int x, boolean forward) {
        // True when a point 16 px ahead leaves the camera-scroll limits extended by one screen
        // width on the right.
        int aheadX = x + (forward ? 16 : -16);
        if ((aheadX < GameWorld.maxCameraX + GameScreen.screenWidth || !forward) && (aheadX > GameWorld.minCameraX || forward)) {
            return false;
        }
        return true;
    }

    private boolean atLedge(boolean forward) {
        // Probes one pixel past the body box on the chosen side for a solid tile.
        if (checkTileX(-1, true) && !forward || checkTileX(1, true) && forward) {
            return true;
        }
        return false;
    }

    // 斜坡贴合（类型5/6的斜坡图块）
    private boolean snapToCeiling() {
        // Snaps the feet onto slope tiles: type 5 under the right edge, type 6 under the left
        // edge, then neighbouring cells. offset1 measures from the tile's right side; with 16 px
        // tiles and the right edge at x 37, the column is 2 and offset1 is 15 − 5 = 10 px. Returns
        // true if a snap happened.
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        boolean flag = flags[0];
        x1 = ((posX >> 8) + hitBox[2]) / GameScreen.tileWidth;
        int offset1 = GameScreen.tileWidth - 1 - ((posX >> 8) + hitBox[2]) % GameScreen.tileWidth;
        y1 = ((posY >> 8) + (flag ? 1 : 0)) / GameScreen.tileHeight;
        x2 = ((posX >> 8) + hitBox[0]) / GameScreen.tileWidth;
        int offset2 = ((posX >> 8) + hitBox[0]) % GameScreen.tileWidth;
        y2 = ((posY >> 8) + (flag ? 0 : 1)) / GameScreen.tileHeight;
        if (GameScreen.getTileType(x1, y1) == 5) {
            posY = y1 * GameScreen.tileHeight - 1 - hitBox[3] + offset1 << 8;
            return true;
        } else if (GameScreen.getTileType(x2, y2) == 6) {
            if (!flag) {
                posY = y2 * GameScreen.tileHeight - 1 - hitBox[3] + offset2 << 8;
            } else {
                posY = y2 * GameScreen.tileHeight - hitBox[3] + offset2 << 8;
            }
            return true;
        } else if (flag) {
            if (GameScreen.getTileType(x1, y1 + 1) == 5) {
                posY = (y1 + 1) * GameScreen.tileHeight - hitBox[3] + offset1 << 8;
                return true;
            } else if (GameScreen.getTileType(x1 + 1, y1) == 5) {
                posY = (y1 + 1) * GameScreen.tileHeight - 1 - hitBox[3] << 8;
                return true;
            } else if (GameScreen.getTileType(x2, y2 - 1) == 6) {
                posY = (y2 - 1) * GameScreen.tileHeight - 1 - hitBox[3] + offset2 << 8;
                return true;
            } else {
                return false;
            }
        } else if (GameScreen.getTileType(x1, y1 - 1) == 5) {
            posY = (y1 - 1) * GameScreen.tileHeight - 1 - hitBox[3] + offset1 << 8;
            return true;
        } else if (GameScreen.getTileType(x2, y2 + 1) == 6) {
            posY = (y2 + 1) * GameScreen.tileHeight - hitBox[3] + offset2 << 8;
            return true;
        } else if (GameScreen.getTileType(x2 - 1, y2) == 6) {
            posY = (y2 + 1) * GameScreen.tileHeight - 1 - hitBox[3] << 8;
            return true;
        } else {
            return false;
        }
    }

    // 与 snapToCeiling 相同，但朝向取反
    private boolean snapToFloor() {
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        // Identical to snapToCeiling except that the flag is the inverse of flags[0], which shifts
        // the probe rows and the ±1 corrections.
        boolean z = !flags[0];
        x1 = ((posX >> 8) + hitBox[2]) / GameScreen.tileWidth;
        int offset1 = GameScreen.tileWidth - 1 - ((posX >> 8) + hitBox[2]) % GameScreen.tileWidth;
        y1 = ((posY >> 8) + (z ? 1 : 0)) / GameScreen.tileHeight;
        x2 = ((posX >> 8) + hitBox[0]) / GameScreen.tileWidth;
        int offset2 = ((posX >> 8) + hitBox[0]) % GameScreen.tileWidth;
        y2 = ((posY >> 8) + (z ? 0 : 1)) / GameScreen.tileHeight;
        if (GameScreen.getTileType(x1, y1) == 5) {
            posY = y1 * GameScreen.tileHeight - 1 - hitBox[3] + offset1 << 8;
            return true;
        } else if (GameScreen.getTileType(x2, y2) == 6) {
            if (!z) {
                posY = y2 * GameScreen.tileHeight - 1 - hitBox[3] + offset2 << 8;
            } else {
                posY = y2 * GameScreen.tileHeight - hitBox[3] + offset2 << 8;
            }
            return true;
        } else if (z) {
            if (GameScreen.getTileType(x1, y1 + 1) == 5) {
                posY = (y1 + 1) * GameScreen.tileHeight - hitBox[3] + offset1 << 8;
                return true;
            } else if (GameScreen.getTileType(x1 + 1, y1) == 5) {
                posY = (y1 + 1) * GameScreen.tileHeight - 1 - hitBox[3] << 8;
                return true;
            } else if (GameScreen.getTileType(x2, y2 - 1) == 6) {
                posY = (y2 - 1) * GameScreen.tileHeight - 1 - hitBox[3] + offset2 << 8;
                return true;
            } else {
                return false;
            }
        } else if (GameScreen.getTileType(x1, y1 - 1) == 5) {
            posY = (y1 - 1) * GameScreen.tileHeight - 1 - hitBox[3] + offset1 << 8;
            return true;
        } else if (GameScreen.getTileType(x2, y2 + 1) == 6) {
            posY = (y2 + 1) * GameScreen.tileHeight - hitBox[3] + offset2 << 8;
            return true;
        } else if (GameScreen.getTileType(x2 - 1, y2) == 6) {
            posY = (y2 + 1) * GameScreen.tileHeight - 1 - hitBox[3] << 8;
            return true;
        } else {
            return false;
        }
    }

    private boolean isGroundAhead(boolean forward) {
        // Looks one pixel below the feet and one pixel past the body edge on the chosen side. Past
        // the map's right edge there is never ground.
        int footY = (posY >> 8) + hitBox[3];
        footY++;
        int footRow = footY / GameScreen.tileHeight;
        int col = 0;
        if (!forward) {
            col = ((posX >> 8) + hitBox[0] - 1) / GameScreen.tileWidth;
        } else {
            col = ((posX >> 8) + hitBox[2] + 1) / GameScreen.tileWidth;
            if ((posX >> 8) + hitBox[2] + 1 >= GameScreen.mapWidth[0] * GameScreen.tileWidth) {
                return false;
            }
        }
        // The probed cell is shifted by one column according to flags[0]. Tile types 3 and up
        // count as ground, but a slope (5 or 6) one row lower disqualifies it.
        if ((GameScreen.getTileType(col + (flags[0] ? 1 : -1), footRow) >= 3) && GameScreen.getTileType(col, footRow + 1) != 5 && GameScreen.getTileType(col, footRow + 1) != 6) {
            return true;
        }
        return false;
    }

    private boolean checkTileX(int direction, boolean checkOnly) {
        // Skill effects and projectiles (types 11–16) pass through walls.
        if (type == 11 || type == 12 || type == 13 || type == 14 || type == 16 || type == 15) {
            return false;
        }
        int tileCol = 0;
        int edgeX = 0;
        int temp = 0;
        int topRow = 0;
        int bottomRow = 0;
        byte touchTile = 0;
        int posX_tile = 0;
        int posY_tile = 0;
        posX_tile = posX >> 8;
        if (direction == -1) {
            // When checkOnly is set, the probe sits one pixel outside the box so contact is seen
            // without overlap. An x left of 0 maps to column −1.
            edgeX = posX_tile + hitBox[0];
            if (checkOnly) {
                edgeX--;
            }
        } else {
            edgeX = posX_tile + hitBox[2];
            if (checkOnly) {
                edgeX++;
            }
        }
        if (edgeX < 0) {
            tileCol = -1;
        } else {
            tileCol = edgeX / GameScreen.tileWidth;
        }
        posY_tile = posY >> 8;
        temp = posY_tile + hitBox[1];
        topRow = (temp + 1) / GameScreen.tileHeight;
        temp = posY_tile + hitBox[3];
        bottomRow = (temp - 1) / GameScreen.tileHeight;
        // Rows are scanned bottom to top over the box height, excluding the edge pixels. The first
        // tile 3 pushes the actor flush against that tile's side and forces the hit to be
        // recorded.
        for (int iterY = bottomRow; iterY >= topRow; iterY--) {
            touchTile = GameScreen.getTileType(tileCol, iterY);
            if (touchTile == 3) {
                checkOnly = true;
                if (direction == -1 || (direction == 0 && flags[0])) {
                    posX = (tileCol + 1) * GameScreen.tileWidth - hitBox[0] << 8;
                } else {
                    posX = tileCol * GameScreen.tileWidth - 1 - hitBox[2] << 8;
                }
                break;
            }
        }
        // hitLeft/hitRight get the last tile read. That is 0 or another passable type when nothing
        // blocks, and it is only recorded for probes or real hits.
        if (checkOnly) {
            if (direction == -1) {
                hitLeft = touchTile;
            } else if (direction == 1) {
                hitRight = touchTile;
            }
        }
        if (touchTile == 3) {
            return true;
        }
        return false;
    }

    private boolean checkTileY(int direction, boolean checkOnly) {
        // Types 11–14, 30 and 36 ignore floors and ceilings.
        if (type == 13 || type == 11 || type == 12 || type == 14 || type == 30 || type == 36) {
            return false;
        }
        int temp = 0;
        int leftCol = 0;
        int rightCol = 0;
        int targetRow2 = 0;
        byte touchTile = 0;
        leftCol = ((posX >> 8) + hitBox[0]) / GameScreen.tileWidth;
        rightCol = ((posX >> 8) + hitBox[2]) / GameScreen.tileWidth;
        temp = posY >> 8;
        if (direction < 0) {
            temp += hitBox[1];
            if (checkOnly) {
                temp--;
            }
        } else if (direction > 0) {
            temp += hitBox[3];
            if (checkOnly) {
                temp++;
            }
        }
        targetRow2 = temp / GameScreen.tileHeight;
        // Slope snapping runs first: player types, 5, 6, 7 and 17 use snapToCeiling when not
        // rising, and types 3, 4 and 20 use snapToFloor. A snap records tile 5 and skips the flat
        // scan.
        if (velY >= 0 && (type <= GameScreen.playerCount || type == 5 || type == 7 || type == 6 || type == 17) && snapToCeiling()) {
            touchTile = 5;
            checkOnly = true;
        }
        if ((type == 4 || type == 3 || type == 20) && snapToFloor()) {
            touchTile = 5;
            checkOnly = true;
        }
        if (touchTile != 5) {
            for (int iterX = leftCol; iterX <= rightCol; iterX++) {
                touchTile = GameScreen.getTileType(iterX, targetRow2);
                // Upward moves are stopped only by tile 3; downward moves by 3 or 4. The actor is
                // set just below the ceiling row or 1 px above the floor row.
                if (direction < 0 && touchTile != 3) {
                    continue;
                }
                if (direction > 0 && (touchTile < 3 || touchTile > 4)) {
                    continue;
                }
                if (direction == -1) {
                    posY = targetRow2 * GameScreen.tileHeight + GameScreen.tileHeight - hitBox[1] << 8;
                } else if (direction == 1) {
                    posY = targetRow2 * GameScreen.tileHeight - 1 - hitBox[3] << 8;
                }
                checkOnly = true;
                break;
            }
        }
        if (checkOnly) {
            if (direction < 0) {
                hitTop = touchTile;
            } else if (direction > 0) {
                hitBottom = touchTile;
            }
        }
        // Slope contact (5) is recorded in hitBottom but returns false, so move keeps the vertical
        // step going.
        if (direction == -1) {
            if (touchTile == 3) {
                return true;
            }
            return false;
        } else if (touchTile >= 3 && touchTile <= 4) {
            return true;
        } else {
            return false;
        }
    }

    private boolean pushOther() {
        // Pushes the hero horizontally out of this actor's box when they overlap vertically. The
        // hero standing as type 0 in action 0 is never pushed.
        if (!flags[3]) {
            return false;
        }
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        if (targetObj.action == 0 && targetObj.type == 0) {
            return false;
        } else if ((posY + (hitBox[1] << 8)) > (targetObj.posY + (targetObj.hitBox[3] << 8))) {
            return false;
        } else if (posY + (hitBox[3] << 8) < targetObj.posY + (targetObj.hitBox[1] << 8)) {
            return false;
        } else if (posX > targetObj.posX) {
            int iTargetX = posX + (hitBox[0] - targetObj.getHitBox()[2] << 8);
            if (targetObj.posX > iTargetX) {
                // The hero moves at most 8 px per tick (2048) adjusted by his own velocity, or
                // straight to the contact edge when closer. A wall check then keeps him out of
                // tiles.
                if (targetObj.posX - iTargetX > 2048) {
                    targetObj.posX -= 2048 + targetObj.velX;
                } else {
                    targetObj.posX = iTargetX;
                }
                targetObj.checkTileX(-1, false);
                return true;
            } else {
                return false;
            }
        } else {
            int iTargetX = posX + (hitBox[2] - targetObj.getHitBox()[0] << 8);
            if (targetObj.posX < iTargetX) {
                if (iTargetX - targetObj.posX > 2048) {
                    targetObj.posX += 2048 - targetObj.velX;
                } else {
                    targetObj.posX = iTargetX;
                }
                targetObj.checkTileX(1, false);
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean touchesPlayer() {
        if (!flags[3]) {
            return false;
        }
        Actor targetObj = GameWorld.activeObjects[GameScreen.heroSlot];
        // Same overlap test as pushOther without moving the hero or exempting a standing hero.
        // Disabled actors never touch.
        if ((posY + (hitBox[1] << 8)) > (targetObj.posY + (targetObj.hitBox[3] << 8))) {
            return false;
        } else if (posY + (hitBox[3] << 8) < targetObj.posY + (targetObj.hitBox[1] << 8)) {
            return false;
        } else if (posX > targetObj.posX) {
            int iTargetX = posX + (hitBox[0] - targetObj.getHitBox()[2] << 8);
            if (targetObj.posX > iTargetX) {
                return true;
            } else {
                return false;
            }
        } else {
            int iTargetX = posX + (hitBox[2] - targetObj.getHitBox()[0] << 8);
            if (targetObj.posX < iTargetX) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static boolean anyTrigger() {
        // Only slots from playerCount up to objectCount are scanned, and empty slots are skipped.
        for (int idx = GameScreen.playerCount; idx < GameWorld.objectCount; idx++) {
            if (GameWorld.activeObjects[idx] != null && GameWorld.activeObjects[idx].type == 9 && GameWorld.activeObjects[idx].isTrigger) {
                return true;
            }
        }
        return false;
    }

    private void setState(int newType, int newAct, boolean free) {
        int oldType = type;
        type = newType;
        // The shared usedTypes table tracks each slot's type, so GameWorld.isTypeUnused can tell
        // whether the old type's image is still needed before freeing it.
        GameWorld.usedTypes[slot] = type;
        if (free && GameWorld.isTypeUnused(oldType)) {
            anim.image = null;
        }
        anim = GameWorld.sprites[newType];
        flipOffset = flags[0] ? -44 : 44;
        // The image and sprite selection must be ready before setAction reads the new sprite's
        // tables.
        GameScreen.loadImage(newType);
        anim.selectImage();
        setAction(newAct, 1);
    }

    private void startEffect(int kind, int x, int y) {
        // Starts the 8-tick hit flash at world pixels x, y.
        effectPos[0] = kind;
        effectPos[1] = x;
        effectPos[2] = y;
        effectPos[3] = 0;
        effectFrame = 0;
        effectPlaying = true;
    }

    // 每条飘字占6格：数值、x、y、上升量、偏移/样式编码、速度
    private void addEffect(int value, int x, int y, int style) {
        effectsActive = true;
        int used = 0;
        // The first record whose value is 0 is taken. When 15 are in use the number is dropped, so
        // at most 15 are shown at once.
        for (int idx = 0; idx < 16; idx++) {
            if (effects[idx * 6] != 0) {
                used++;
                continue;
            }
            break;
        }
        if (used >= 15) {
            return;
        }
        effects[used * 6] = value;
        effects[used * 6 + 1] = x;
        effects[used * 6 + 2] = y;
        effects[used * 6 + 3] = 0;
        // Field 4 packs jitter 0–4 in the units, drift 0–5 in the thousands and style in the
        // ten-thousands. For example, jitter 3, drift 4 and style 1 give 14003.
        effects[used * 6 + 4] = Math.abs(GameScreen.random.nextInt() % 5) + (Math.abs(GameScreen.random.nextInt() % 6) * 1000) + (style * 10000);
        // Field 5 is the rise speed. It starts at 10 and falls by 1 per frame, so the number rises
        // 55 px over 10 frames and then sinks.
        effects[used * 6 + 5] = 10;
    }

    private void drawEffects() {
        if (!effectsActive) {
            return;
        }
        int liveCount = 0;
        for (int idx = 0; idx < 16; idx++) {
            if (effects[idx * 6] > 0) {
                liveCount++;
                // Style 0 uses the small digits (11 × 14) and style 1 the large ones (13 × 21).
                // Drift 0–2 offsets the number to the right by the jitter; 3–5 offsets it to the
                // left.
                if (effects[idx * 6 + 4] / 10000 == 0) {
                    if (((effects[idx * 6 + 4] / 1000) %
                            10) <= 2) {
                        GameScreen.drawNumber(GameScreen.hpSmallImage, effects[idx * 6],
                                effects[idx * 6 + 1] - GameWorld.cameraX + (effects[idx * 6 + 4]
                                        % 1000), effects[idx * 6 + 2] - GameWorld.cameraY - effects[idx * 6 + 3],
                                11, 14, 0);
                    }
                    if (((effects[idx * 6 + 4] / 1000) %
                            10) >= 3) {
                        GameScreen.drawNumber(GameScreen.hpSmallImage, effects[idx * 6],
                                effects[idx * 6 + 1] - GameWorld.cameraX - (effects[idx * 6 + 4]
                                        % 1000), effects[idx * 6 + 2] - GameWorld.cameraY - effects[idx * 6 + 3],
                                11, 14, 0);
                    }
                    // The jitter part grows by the drift each frame, so the number slides sideways
                    // as it rises. For style 0 the added amount is field 4 / 1000 unreduced.
                    effects[idx * 6 + 4] += effects[idx * 6 + 4] / 1000;
                    effects[idx * 6 + 3] += effects[idx * 6 + 5];
                    effects[idx * 6 + 5]--;
                    // A record is cleared once its screen y drops below the bottom of the screen.
                    if (effects[idx * 6 + 2] - GameWorld.cameraY - effects[idx * 6 + 3] > GameScreen.screenHeight) {
                        for (int k = 0; k < 6; k++) {
                            effects[idx * 6 + k] = 0;
                        }
                    }
                } else {
                    if (((effects[idx * 6 + 4] / 1000) %
                            10) <= 2) {
                        GameScreen.drawNumber(GameScreen.hpBigImage, effects[idx * 6],
                                effects[idx * 6 + 1] - GameWorld.cameraX + (effects[idx * 6 + 4]
                                        % 1000), effects[idx * 6 + 2] - GameWorld.cameraY - effects[idx * 6 + 3],
                                13, 21, 0);
                    }
                    if (((effects[idx * 6 + 4] / 1000) %
                            10) >= 3) {
                        GameScreen.drawNumber(GameScreen.hpBigImage, effects[idx * 6],
                                effects[idx * 6 + 1] - GameWorld.cameraX - (effects[idx * 6 + 4]
                                        % 1000), effects[idx * 6 + 2] - GameWorld.cameraY - effects[idx * 6 + 3],
                                13, 21, 0);
                    }
                    effects[idx * 6 + 4] += (effects[idx * 6 + 4] / 1000) % 10;
                    effects[idx * 6 + 3] += effects[idx * 6 + 5];
                    effects[idx * 6 + 5]--;
                    if (effects[idx * 6 + 2] - GameWorld.cameraY - effects[idx * 6 + 3] > GameScreen.screenHeight) {
                        for (int k = 0; k < 6; k++) {
                            effects[idx * 6 + k] = 0;
                        }
                    }
                }
            }
            // effectsActive turns off only after a full scan finds no live values.
            if (idx == 15 && liveCount == 0) {
                effectsActive = false;
            }
        }
    }

    private void stopEffect() {
        effectPlaying = false;
    }

    private void updateEffect() {
        if (!effectPlaying) {
            return;
        }
        // Draws column effectFrame / 2 of the 64 px strip, centred 32 px left and 60 px above the
        // hit point.
        GameScreen.drawImageAt(GameScreen.hitEffectImages[0], effectPos[1] - GameWorld.cameraX - 32, effectPos[2] - GameWorld.cameraY - 60, 64, 64, (effectFrame / 2) * 64, 0);
        effectFrame++;
        if (effectFrame >= 8) {
            stopEffect();
        }
    }

    // 在角色头顶画血条
    private void drawHpBar() {
        // No bar at 0 HP, which also keeps the division away from a maxHp of 0. Boss types 30–32
        // never show one.
        if (hp <= 0) {
            return;
        } else if (type == 30 || type == 31 || type == 32) {
            return;
        }
        GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.graphics.setColor(0xFF0000);
        // The red fill is hp × 40 / maxHp px wide. For example, 1500 of 3000 gives 20 px, drawn 20
        // px left of and 73 px above the actor.
        GameScreen.graphics.fillRect((posX >> 8) - GameWorld.cameraX - 20, (posY >> 8) - GameWorld.cameraY - 73, (hp * 40) / maxHp, 5);
        // -1 sets every colour bit, so the 40 × 5 outline is white.
        GameScreen.graphics.setColor(-1);
        GameScreen.graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        GameScreen.graphics.drawRect((posX >> 8) - GameWorld.cameraX - 20, (posY >> 8) - GameWorld.cameraY - 73, 40, 5);
    }
}
