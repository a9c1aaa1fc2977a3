/*
 * Holds one sprite sheet's data read from a stream: source rectangles, frames built from parts,
 * and sets of anchor points with a flag byte and up to four 16-bit values each. load must run
 * first. selectImage then binds the shared image chosen by imageId, and paint needs that image to
 * draw any frame. paint draws each part of a frame by clipping the screen to the part's rectangle
 * and drawing the whole image offset so the region falls inside the clip. Mirroring and rotation
 * go through the extended graphics call with an orientation code. getPointX and getPointY read
 * anchor coordinates, returning -1 for indexes out of range.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    // source rectangles in the image: x, y, width, height
    public byte[] regions;
    // eight bytes of extra data per frame
    public byte[] offsets;
    // per frame: region index, transform, x offset, y offset
    public byte[][] frames;
    // per point set: x, y pairs
    public byte[][] anchors;
    /**
     * Shared image picked by selectImage; it stays null until then, and paint needs it set.
     */
    public Image image;
    public int imageId;
    /**
     * Number of points in each set; getPointX and getPointY check ids against it.
     */
    public byte[] pointCounts;
    public byte[] flags;
    /**
     * Four slots per point set, with set n at n * 4 to n * 4 + 3.
     */
    public short[] extras;

    public Sprite()
    {
        imageId = -1;
    }

    /**
     * Reads, in order: image id, region count and regions; frame count, then per frame a skipped
     * byte, a part count, the parts and 8 bytes into offsets; set count, then per set a length, a
     * point count, the points, a flag and the 16-bit values. Returns the number of bytes consumed,
     * adding what readBytes reports for the block reads.
     */
    public final int load(InputStream inputstream)
        throws Exception
    {
        int i = 0;
        imageId = GameScreen.readUnsignedShort(inputstream);
        int regionCount = GameScreen.readUnsignedShort(inputstream);
        regions = new byte[regionCount * 4];
        i += 4;
        i += GameScreen.readBytes(inputstream, regions, 0, regionCount * 4);
        int frameCount = GameScreen.readUnsignedShort(inputstream);
        i += 2;
        offsets = new byte[frameCount * 8];
        frames = new byte[frameCount][];
        for(int l = 0; l < frameCount; l++)
        {
            GameScreen.readByte(inputstream);
            int partCount = GameScreen.readByte(inputstream);
            i += 2;
            frames[l] = new byte[partCount * 4];
            i += GameScreen.readBytes(inputstream, frames[l], 0, partCount * 4);
            i += GameScreen.readBytes(inputstream, offsets, l * 8, 8);
        }

        int setCount = GameScreen.readUnsignedShort(inputstream);
        i += 2;
        pointCounts = new byte[setCount];
        anchors = new byte[setCount][];
        flags = new byte[setCount];
        extras = new short[setCount * 4];
        for(int i1 = 0; i1 < setCount; i1++)
        {
            int recordLength = GameScreen.readByte(inputstream);
            int pointCount = GameScreen.readByte(inputstream);
            i += 2;
            pointCounts[i1] = (byte)pointCount;
            anchors[i1] = new byte[pointCount * 2];
            i += GameScreen.readBytes(inputstream, anchors[i1], 0, pointCount * 2);
            flags[i1] = (byte)GameScreen.readByte(inputstream);
            i++;
            // the rest of the record holds 16-bit values
            int extraCount = (((recordLength - 1) - pointCount * 2) - 1) / 2;
            for(int k1 = 0; k1 < extraCount; k1++)
            {
                extras[i1 * 4 + k1] = (short)GameScreen.readUnsignedShort(inputstream);
                i += 2;
            }

        }

        return i;
    }

    /**
     * An id outside 0 to 39 leaves image as it was; the result is true whatever the id.
     */
    public final boolean selectImage()
    {
        switch(imageId)
        {
            case 0:
                image = GameScreen.spriteImage0;
                break;

            case 1:
                image = GameScreen.spriteImage1;
                break;

            case 2:
                image = GameScreen.glowImage;
                break;

            case 3:
                image = GameScreen.spriteImage3;
                break;

            case 4:
                image = GameScreen.dustImage;
                break;

            case 5:
                image = GameScreen.spriteImage5;
                break;

            case 6:
                image = GameScreen.spriteImage6;
                break;

            case 7:
                image = GameScreen.spriteImage7;
                break;

            case 8:
                image = GameScreen.spriteImage8;
                break;

            case 9:
                image = GameScreen.spriteImage9;
                break;

            case 10:
                image = GameScreen.spriteImage10;
                break;

            case 11:
                image = GameScreen.spriteImage11;
                break;

            case 12:
                image = GameScreen.spriteImage12;
                break;

            case 13:
                image = GameScreen.spriteImage13;
                break;

            case 14:
                image = GameScreen.spriteImage14;
                break;

            case 15:
                image = GameScreen.spriteImage15;
                break;

            case 16:
                image = GameScreen.spriteImage16;
                break;

            case 17:
                image = GameScreen.coinImage;
                break;

            case 18:
                image = GameScreen.heartImage;
                break;

            case 19:
                image = GameScreen.arrowImage;
                break;

            case 20:
                image = GameScreen.enemyImage;
                break;

            case 21:
                image = GameScreen.bulletImage;
                break;

            case 22:
                image = GameScreen.explosionImage;
                break;

            case 23:
                image = GameScreen.powerupImage;
                break;

            case 24:
                image = GameScreen.spriteImage24;
                break;

            case 25:
                image = GameScreen.spriteImage25;
                break;

            case 26:
                image = GameScreen.spriteImage26;
                break;

            case 27:
                image = GameScreen.spriteImage27;
                break;

            case 28:
                image = GameScreen.jiguanImage;
                break;

            case 29:
                image = GameScreen.chiyaoguangxiaoImage;
                break;

            case 30:
                image = GameScreen.bossMoveImage;
                break;

            case 31:
                image = GameScreen.spriteImage31;
                break;

            case 32:
                image = GameScreen.spriteImage32;
                break;

            case 33:
                image = GameScreen.shuangziMoveImage;
                break;

            case 34:
                image = GameScreen.spriteImage34;
                break;

            case 35:
                image = GameScreen.spriteImage35;
                break;

            case 36:
                image = GameScreen.spriteImage36;
                break;

            case 37:
                image = GameScreen.spriteImage37;
                break;

            case 38:
                image = GameScreen.spriteImage38;
                break;

            case 39:
                image = GameScreen.spriteImage39;
                break;
        }
        return true;
    }

    public final int getPointY(int idx, int id)
    {
        if(idx < 0 || idx >= pointCounts.length)
        {
            return -1;
        }
        if(id < 0 || id >= pointCounts[idx])
        {
            return -1;
        } else
        {
            // Anchors are signed bytes, so coordinates range from -128 to 127 around the sprite's
            // origin.
            return anchors[idx][id * 2 + 1];
        }
    }

    public final int getPointX(int idx, int id)
    {
        if(idx < 0 || idx >= pointCounts.length)
        {
            return -1;
        }
        if(id < 0 || id >= pointCounts[idx])
        {
            return -1;
        } else
        {
            return anchors[idx][id * 2];
        }
    }

    /**
     * For each 4-byte part of frame idx: the part's region is cut to the image, the offset and the
     * mirror bits follow flipX and flipY, and the clip box is placed where the transformed region
     * lands.
     */
    public final void paint(int x, int y, boolean flipX, boolean flipY, int idx, int reserved)
    {
        byte[] frame = frames[idx];
        int imageW = image.getWidth();
        int imageH = image.getHeight();
        for(int j = 0; j < frame.length; j += 4)
        {
            // Region numbers are unsigned bytes, times 4 to index into regions.
            int regionIdx = (frame[j] & 0xff) * 4;
            // transform bits: 1 = mirror x, 2 = mirror y, 4 = rotate
            int transform = frame[j + 1] & 0xff;
            int sx = regions[regionIdx] & 0xff;
            int sy = regions[regionIdx + 1] & 0xff;
            int sw = regions[regionIdx + 2] & 0xff;
            int sh = regions[regionIdx + 3] & 0xff;
            // Regions that reach past the image are cut to fit, and empty ones are skipped.
            if(sx + sw > imageW)
            {
                sw = imageW - sx;
            }
            if(sy + sh > imageH)
            {
                sh = imageH - sy;
            }
            if(sw <= 0 || sh <= 0)
            {
                continue;
            }
            int partX = x;
            int partY = y;
            if(flipX)
            {
                // Mirroring reverses the part's offset and toggles the matching transform bit, so
                // flipping an already mirrored part cancels out.
                partX -= frame[j + 2];
                transform ^= 1;
            } else
            {
                partX += frame[j + 2];
            }
            if(flipY)
            {
                partY -= frame[j + 3];
                transform ^= 2;
            } else
            {
                partY += frame[j + 3];
            }
            int clipX = partX;
            int clipY = partY;
            int clipW;
            int clipH;
            // With the rotate bit the width and height swap: a 10 by 20 region takes a clip 20
            // wide and 10 tall. A mirror bit moves the anchor so the box extends left or up from
            // the part position.
            if((transform & 4) != 0)
            {
                if((transform & 1) == 0)
                {
                    clipX -= sh;
                }
                if((transform & 2) != 0)
                {
                    clipY -= sw;
                }
                clipW = sh;
                clipH = sw;
            } else
            {
                if((transform & 1) != 0)
                {
                    clipX -= sw;
                }
                if((transform & 2) != 0)
                {
                    clipY -= sh;
                }
                clipW = sw;
                clipH = sh;
            }
            int oldSx;
            int orientation;
            // Maps the region into the coordinates of the whole transformed image. For case 1,
            // with image width 100, sx 10 and sw 20, sx becomes 70, where the region sits once the
            // image is mirrored. GameScreen.running chooses which of the two sets of orientation
            // values is passed.
            switch(transform)
            {
                case 1:
                    orientation = GameScreen.running ? 8192 : 2;
                    sx = imageW - sx - sw;
                    break;

                case 2:
                    orientation = GameScreen.running ? 16384 : 1;
                    sy = imageH - sy - sh;
                    break;

                case 3:
                    orientation = GameScreen.running ? 180 : 3;
                    sx = imageW - sx - sw;
                    sy = imageH - sy - sh;
                    break;

                case 4:
                    orientation = GameScreen.running ? 270 : 5;
                    oldSx = sx;
                    sx = imageH - sy - sh;
                    sy = oldSx;
                    break;

                case 5:
                    orientation = GameScreen.running ? 8462 : 4;
                    oldSx = sx;
                    sx = sy;
                    sy = oldSx;
                    break;

                case 6:
                    orientation = GameScreen.running ? 16654 : 7;
                    oldSx = sx;
                    sx = imageH - sy - sh;
                    sy = imageW - oldSx - sw;
                    break;

                case 7:
                    orientation = GameScreen.running ? 90 : 6;
                    oldSx = sx;
                    sx = sy;
                    sy = imageW - oldSx - sw;
                    break;

                default:
                    orientation = 0;
                    break;
            }
            // Vertical culling uses a fixed 320-pixel height. A part partly above or below is
            // clipped to the visible rows: with clipY -5 and clipH 20, the clip covers rows 0 to
            // 15.
            if(clipY + clipH < 0 || clipY >= 320)
            {
                continue;
            }
            if(clipY < 0)
            {
                GameScreen.graphics.setClip(clipX, 0, clipW, clipH + clipY);
                GameScreen.graphics.clipRect(clipX, 0, clipW, clipH + clipY);
            } else
            if(clipY + clipH > 320)
            {
                GameScreen.graphics.setClip(clipX, clipY, clipW, 320 - clipY);
                GameScreen.graphics.clipRect(clipX, clipY, clipW, 320 - clipY);
            } else
            {
                GameScreen.graphics.setClip(clipX, clipY, clipW, clipH);
                GameScreen.graphics.clipRect(clipX, clipY, clipW, clipH);
            }
            // Untransformed parts go through the plain Graphics call. Anchored TOP | LEFT, clipX -
            // sx puts the region's corner at the clip corner.
            if(orientation == 0)
            {
                GameScreen.graphics.drawImage(image, clipX - sx, clipY - sy, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            // Drawn with the orientation code, so the transformed image lands with the region at
            // the clip corner and only that region shows.
            GameScreen.directGraphics.drawImage(image, clipX - sx, clipY - sy, Graphics.TOP | Graphics.LEFT, orientation);
        }

    }
}
