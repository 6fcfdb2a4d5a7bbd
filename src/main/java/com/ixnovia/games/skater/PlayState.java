package com.ixnovia.games.skater;

import app.audio.SoundPlayer;
import game.sprite.ResourceLoader;
import game.sprite.Sprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayState extends Sprite {

    // set by the pause key and when the skater reaches the top; the next key lifts it
    private static boolean gamePaused = false;

    // set when the skater reaches the top of the screen: the level is done
    private static boolean levelPassed = false;

    // sequence currently shown
    public short prevState = 0;

    // sequence to show next
    public short nextState = 0;

    // bonus points added to the score when the current trick ends
    public int bonus = 0;
        
    public final void onTile(int nFlagType,int nFlagIndex, int nX, int nY, int nTile, boolean bBeginLoop){
        
        // Flag type 3, the body check of finishTrick, is handled apart: a trick-run tile only
        // disables the sprite, and no fall, bonus or finish check follows.
        if(nFlagType == 3)
        {
            if(isTrickRun(nTile))
            {
                enabled = false;
            }
            return;
        }

        // hit while not doing a trick
        if(isTrickRun(nTile) && !isInTrick())
        {
            // fall sound effect
            SoundPlayer.playEffect((short)1);
            SoundPlayer.vibrate(100, 200);

            enabled = false;
            if(SkaterWorld.score > 0)
                SkaterWorld.score--;
            nextState = 29;
        }

        // set the bonus for the running trick
        if(isInTrick() &&
           ((nTile > 41 && nTile < 46) ||
            (nTile > 49 && nTile < 53) ||
            nTile == 40 || nTile == 46 || nTile == 37) && bonus < 5)
        {
            if(getFrame() > 21)
            {
                bonus = 10;
            }
            else bonus = 5;
        }

        // check if finished level?
        if(getY() <= 24)
        {                
            // reset frame
            setFrame((short)0, (short)0);
            
            gamePaused = true;
            levelPassed = true;

            // level passed sound effect
            SoundPlayer.playEffect((short)4);
        }
    }    

    public final void prevSequence()
    {        
        setFrame((short)28, (short)0);
    }

    // start the next animation
    public final void nextSequence(int nCurrent)
    {
        // finish trick if old state was a trick
        if(prevState == 13 ||
           prevState == 14 ||
           prevState == 15 ||
           prevState == 16 ||
           prevState == 17 ||
           prevState == 18 ||
           prevState == 19 ||
           prevState == 20 ||
           prevState == 21 ||
           prevState == 22 ||
           prevState == 26 ||
           prevState == 24 ||
           prevState == 23 ||
           prevState == 25 ||
           prevState == 27) finishTrick();           

        // set next animation
        prevState = nextState;
        setFrame(prevState, (short)0);
            
        // choose the sequence that follows
        if(nextState == 13) nextState = 2;
        else if(nextState == 14) nextState = 3;
        else if(nextState == 15) nextState = 4;
        
        else if(nextState == 16) nextState = 7;
        else if(nextState == 17) nextState = 8;
        else if(nextState == 18) nextState = 9;

        else if(nextState == 19) nextState = 10;
        else if(nextState == 20) nextState = 11;
        else if(nextState == 21) nextState = 12;

        else if(nextState == 22) nextState = 2;
        else if(nextState == 23) nextState = 3;
        else if(nextState == 24) nextState = 7;
        else if(nextState == 25) nextState = 8;
        else if(nextState == 26) nextState = 10;
        else if(nextState == 27) nextState = 11;

        else if(nextState == 30 || nextState == 31 || nextState == 32) nextState = 29;

    }
    
    // ends a trick: either a fall or the bonus is added to the score
    public final void finishTrick()
    {
        int nLevel;
                
        // A failed check drops the skater by 16 minus the level index, so at index 3 the move is
        // 13 pixels.
        if(!tileUpdater.updateBody(true))
        {
            prevSequence();

            nLevel = ResourceLoader.levelId;
            moveBy((short)0, (short)(16-nLevel));
            setFrame((short)28, (short)0);
            nextState = 29;
            
            // fall sound effect, the bonus is lost
            SoundPlayer.playEffect((short)1);
            SoundPlayer.vibrate(100, 200);
            // The bonus is cleared on both branches so it cannot be added twice.
            bonus = 0; 
            if(SkaterWorld.score > 0)
                SkaterWorld.score--;            
        }
        
        else
        {
            // On success the whole bonus, 5 or 10, is added at once.
            SkaterWorld.score += bonus;
            bonus = 0; 
        }
    }

    public static final boolean isGamePaused()
    {
        return gamePaused;
    }

    public static final void setGamePaused(boolean nstatus)
    {        
        gamePaused = nstatus;
    }

    public static final boolean isLevelPassed()
    {
        return levelPassed;
    }

    public static final void setLevelPassed(boolean nstatus)
    {        
        levelPassed = nstatus;
    }

    public final boolean isTrickRun(int nTile)
    {
        if ((nTile >= 23 && nTile <= 31) ||
            (nTile >= 33 && nTile <= 52)) return true;
        return false;
    }

    public final boolean isInTrick()
    {
        int nFrame = getFrame();
        // Frames 13 to 27 are the trick frames.
        if(nFrame == 13 || nFrame == 16 || nFrame == 19) return true;
        else if(nFrame == 14 || nFrame == 17 || nFrame == 20) return true;
        else if(nFrame == 15 || nFrame == 18 || nFrame == 21) return true;
        else if(nFrame == 22 || nFrame == 24 || nFrame == 26)
            return true;
        else if(nFrame == 23 || nFrame == 25 || nFrame == 27)
            return true;
        else return false;
    }
    
    public final void save(DataOutputStream dos) throws IOException {
        super.save(dos);
        // The order written here must match load: base sprite data, the two flags, then prevState
        // and nextState.
        dos.writeBoolean(gamePaused);
        dos.writeBoolean(levelPassed);
        dos.writeShort(prevState);
        dos.writeShort(nextState);
    }

    /**
     * Loads the sprite's state from a stream.
     */
    public final void load(DataInputStream dis) throws IOException {
        super.load(dis);
        gamePaused = dis.readBoolean();
        levelPassed = dis.readBoolean();
        prevState = dis.readShort();
        nextState = dis.readShort();
    }

}
