/*
 * Runs a full-screen audio player for MIDP phones, built on the MMAPI Player. play() loads fonts,
 * button images and the list of audio paths, opens a Player for the current file, then loops
 * polling keys and redrawing until done is set. All player state sits in static fields shared by
 * the key handler, the drawing code and the END_OF_MEDIA callback, which moves on to the next
 * file. The "Files.." button minimizes the player: the Player and state stay alive, so a later
 * play() call either keeps playing or opens a newly chosen folder. Any other exit calls release(),
 * which closes the Player, saves the volume to a record store and clears every field.
 */
package Centurion.sp;

import Centurion.files.Config;
import Centurion.files.IntMath;
import Centurion.files.StatusThread;
import Centurion.files.MainCanvas;
import Centurion.lib.ResourceReader;
import Centurion.lib.ImageTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Implements PlayerListener only so that an instance can receive end-of-media events; startPlayer
 * registers a fresh instance with each new Player, and every other member is static.
 */
public final class AudioPlayer
implements PlayerListener
{
 /**
  * Current Player, or null when nothing is open; startPlayer refuses to open while it is non-null,
  * and the other player helpers return false while it is null.
  */
 public static Player             player;
 public static VolumeControl      volumeControl;
 /**
  * fonts[0]'s height is the line height of every text row. buttons[0] is the face of the meter and
  * spectrum panels, and buttons[1..8] are the button icons, indexed like selected.
  */
 private static Image []          fonts,
                                  buttons;
 /**
  * titleImage is the padded, full-length rendering of the file name; scrollImage is the window
  * cropped from it for each frame.
  */
 private static Image             titleImage,
                                  scrollImage;
 private static String []         files;
 /**
  * volume runs 0..100 in steps of 20; mode 1 moves the button selection, 2 changes volume, 3
  * seeks; selected is the button number 1..8; durationMs and positionMs are in milliseconds.
  */
 private static int               fileCount,
                                  fileIndex,
                                  durationMs,
                                  scrollOffset,
                                  positionMs,
                                  volume,
                                  mode,
                                  selected;
 private static String            durationText;
 /**
  * Replacing it with a new array clears every pressed state at once.
  */
 private static boolean []        flags; //Pressed state of buttons: previous,stop,play,pause,next,about,files,exit
 /**
  * playing animates the meter and spectrum, done ends the loop in play(), and endPending makes
  * play() show an alert after that loop.
  */
 private static boolean           playing,
                                  done,
                                  endPending;



 //------------------------------------------------------------------Callbacks------------------------------------------------------------------

 public final void playerUpdate(Player player, String event, Object eventData)
 {
  // Only end-of-media is handled here; every other event is ignored.
  if(event==END_OF_MEDIA)
  {
   playing=false;
   // The finished Player must be closed first, because startPlayer refuses to open while one
   // exists.
   AudioPlayer.closePlayer();
   // fileIndex is 1-based, so with 3 files an end at fileIndex 3 gives 4>3: the list is done,
   // pressed states clear, and the index rewinds to the first file without starting it.
   if(fileIndex+1>files.length)
   {
    flags=new boolean[8];
    AudioPlayer.fileIndex=1;
    return;
   }
   else
    AudioPlayer.fileIndex++;
   // The single & evaluates both calls; when startPlayer fails, startPlayback finds no player and
   // returns false.
   if(startPlayer()&startPlayback())
    AudioPlayer.playing=true;
   else
   {
    // If the next file cannot be opened or started, done and endPending make play() leave its loop
    // and show an alert.
    AudioPlayer.closePlayer();
    done=true;
    endPending=true;
   }
  }
 }



 //-------------------------------------------------------------Variables & Methods-------------------------------------------------------------

 //------------------------------------------------------------------General-----------------------------------------------------------------

 public static final void play()
 throws Exception
 {
  System.gc();
  IntMath.drawTitle(false,1,1,MainCanvas.canvasWidth-2,Config.icons[0],Config.appTitle,MainCanvas.canvasWidth-10);//Top bar
  //Load resources
  if(!Config.playerMinimized[0]&!Config.filesSelected[0])
  {
   IntMath.setStatus(true,Config.moduleName,3,0);
   fonts=AudioPlayer.loadFonts();
   if(fonts==null){IntMath.setStatus(false,Config.moduleName,3,0);Config.showMessage(Config.messages[51],Config.messages[74],false,false,false,true);System.gc();return;}
   IntMath.setStatus(true,Config.moduleName,3,1);
   AudioPlayer.loadIcons();
   if(AudioPlayer.buttons==null){IntMath.setStatus(false,Config.moduleName,3,1);Config.showMessage(Config.messages[51],Config.messages[74],false,false,false,true);System.gc();return;}
   IntMath.setStatus(true,Config.moduleName,3,2);
   AudioPlayer.files=loadFileList();
   if(files==null){IntMath.setStatus(false,Config.moduleName,3,2);Config.showMessage(Config.messages[51],Config.messages[74],false,false,false,true);System.gc();return;} //Get files
   IntMath.setStatus(true,Config.moduleName,3,3);
   // Restores the saved volume and resets the index, mode and selection before the first Player is
   // opened.
   AudioPlayer.resetPlayback();
   //Set status
   StatusThread.labels[0]=Config.moduleName;
   StatusThread.slotActive[0]=true;
  }
  // Runs on a fresh start and when a minimized player returns with new files; it is skipped when a
  // minimized player just returns, so the current playback carries on.
  if(!Config.playerMinimized[0]|(Config.playerMinimized[0]&Config.filesSelected[0]))
  {
   //Open new folder
   if(Config.filesSelected[0])
   {
    // A newly chosen folder replaces the list, and playback restarts from its first file.
    AudioPlayer.files=loadFileList();
    if(files==null){IntMath.setStatus(false,StatusThread.labels[0],3,3);Config.showMessage(Config.messages[51],Config.messages[74],false,false,false,true);System.gc();return;} //Get files
    AudioPlayer.fileIndex=1;
   }

   // Closed first because startPlayer returns false while a Player exists.
   closePlayer();
   // The loop is ended at once only when the file opens but will not start. If opening fails, the
   // expression is false and the screen stays up with no player.
   if(startPlayer()&!startPlayback())
   {
    playing=false;
    flags[2]=false; //Turn off play button
    done=true;
   }
   IntMath.clearScreen();
   IntMath.drawTitle(false,1,1,MainCanvas.canvasWidth-2,Config.icons[0],Config.appTitle,MainCanvas.canvasWidth-10);
   Config.redraw();
  }
  // Taken after any reload, because files may have been replaced above.
  fileCount=files.length;
  // Cleared so that the next play() call counts as a fresh entry unless Files.. is pressed again.
  Config.playerMinimized[0]=false;
  Config.filesSelected[0]=false;
  StatusThread.slotInverted[0]=false;
  System.gc();
  //Loop
  try
  {
   // Each key press is handled once: handleKeys sets keyHandled, and it is reset only once
   // lastKeyCode returns to 0, so a held key does not repeat.
   do
   {
    if(MainCanvas.lastKeyCode!=0&!Config.keyHandled){AudioPlayer.handleKeys();}
    else if(MainCanvas.lastKeyCode==0){Config.keyHandled=false;}
    AudioPlayer.drawPlayer();
   }while(!done);
   if(endPending){AudioPlayer.drawTitleBar();Config.showAlert(Config.messages[4],Config.messages[75],false,true,false,true);}
   // On a normal exit everything is released and the level drops. When minimized, the Player and
   // fields are kept, done is reset so the next loop runs, the Files button is unpressed, and the
   // status slot is inverted.
   if(!Config.playerMinimized[0]){AudioPlayer.release();if(Config.activeLevel>4){Config.activeLevel--;}}
   else{done=false;flags[selected-1]=false;StatusThread.slotInverted[0]=true;}
  }
  catch(Exception e){AudioPlayer.release();if(Config.activeLevel>4){Config.activeLevel--;}}
  System.gc();
 }



 public static final void release()
 throws Exception
 {
  // Must run before clearState, which nulls player without closing it.
  AudioPlayer.closePlayer();
  // clearState saves the volume before it zeroes the fields.
  AudioPlayer.clearState();
  StatusThread.slotActive[0]=false;
  StatusThread.slotInverted[0]=false;
  System.gc();
 }
 
 
 
 /**
  * Each direction accepts both the configured key and its keypad digit; the branches are separate
  * ifs, and each acts according to the current mode.
  */
 private static final void handleKeys()
 throws Exception
 {
  //Right/6
  if(MainCanvas.lastKeyCode==Config.keyRight|MainCanvas.lastKeyCode==Canvas.KEY_NUM6)
  {
   Config.keyHandled=true;

   //Next Button
   if(mode==1)
   {
    selected++;
    if(selected>8)
     selected=1;
   }

   //Volume +
   if(mode==2&volume<100&player!=null)
   {
    // Volume moves in steps of 20 inside 0..100 and is rolled back if setLevel fails; from 80 a
    // press gives 100, and the guard then blocks further presses.
    volume+=20;
    if(!setVolume(volume))
     volume-=20;
   }

   //Position +
   if(mode==3)
    seekTo(positionMs*1000L+10000000);
  }

  //Left/4
  if(MainCanvas.lastKeyCode==Config.keyLeft|MainCanvas.lastKeyCode==Canvas.KEY_NUM4)
  {
   Config.keyHandled=true;

   //Previous Button
   if(mode==1)
   {
    selected--;
    if(selected<1)
     selected=8;
   }

   //Volume -
   if(mode==2&volume>0&player!=null)
   {
    volume-=20;
    if(!setVolume(volume))
     volume+=20;
   }

   //Position -
   if(mode==3)
    seekTo(positionMs*1000L-10000000);

  }

  //Up/2
  if(MainCanvas.lastKeyCode==Config.keyUp|MainCanvas.lastKeyCode==Canvas.KEY_NUM2)
  {
   Config.keyHandled=true;
   
   //Next Mode
   mode++;
   // Up and down cycle the mode through 1..3 with wraparound.
   if(mode>3)
    mode=1;
  }

  //Down/8
  if(MainCanvas.lastKeyCode==Config.keyDown|MainCanvas.lastKeyCode==Canvas.KEY_NUM8)
  {
   Config.keyHandled=true;
   
   //Previous mode
   mode--;
   if(mode<1)
    mode=3;
  }

  //Action/5
  if(MainCanvas.lastKeyCode==Config.keyFire|MainCanvas.lastKeyCode==Canvas.KEY_NUM5)
  {
   Config.keyHandled=true;
   
   //Button Pressed
   if(mode==1)
   {
    //Previous
    if(selected==1)
    {
     // The pressed state is drawn before the blocking close and reopen; the index wraps from 1 to
     // the last file.
     flags[selected-1]=true;
     playing=false;
     drawPlayer();
     closePlayer();
     fileIndex-=1;
     if(fileIndex<1)
      fileIndex=files.length;
     // startPlayer replaces flags, which clears the pressed Previous button again.
     startPlayer();
     startPlayback();
    }

    //Stop
    if(selected==2&player!=null)
    {
	 flags=new boolean[8];
     flags[selected-1]=true;
     playing=false;
     drawPlayer();
     closePlayer();
    }

    //Play/Resume
    if(selected==3)
    {
     // After a pause the Player is still open, so startPlayer only clears flags and returns false,
     // and startPlayback resumes from the paused position. After a stop, a new Player opens the
     // file from the start.
     flags=new boolean[8];
     flags[selected-1]=true;
     drawPlayer();
     startPlayer();
     startPlayback();
    }

    //Pause
    if(selected==4&player!=null)
    {
	 flags=new boolean[8];
     flags[selected-1]=true;
     playing=false;
     drawPlayer();
     // stop() keeps the media position and leaves the Player open, so Play can resume it.
     pausePlayer();
    }

    //Next
	if(selected==5)
    {
	 flags[selected-1]=true;
     playing=false;
     drawPlayer();
     closePlayer();
     fileIndex+=1;
     // Wraps past the last file back to the first.
     if(fileIndex>files.length)
      fileIndex=1;
     startPlayer();
     startPlayback();
    }

    //"About.."
    if(selected==6)
	{
     // Shows the text screen, then redraws the application title bar beneath the player before
     // unpressing the button.
     flags[selected-1]=true;
     drawPlayer();
	 drawTitleBar();
     Config.showText(Config.messages[67],AudioPlayer.getAboutText());
     IntMath.clearScreen();
     IntMath.drawTitle(false,1,1,MainCanvas.canvasWidth-2,Config.icons[0],Config.appTitle,MainCanvas.canvasWidth-10);
     Config.redraw();
	 flags[selected-1]=false;
	}

    //"Files.."
    if(selected==7)
	{
     flags[selected-1]=true;
     drawPlayer();
	 // Sets the minimized flag, which play() checks after its loop so that the Player and fields
	 // survive.
	 Config.playerMinimized[0]=true;
     done=true;
	}
    //"Exit"
    if(selected==8)
	{
     flags=new boolean[8];
     flags[selected-1]=true;
     drawPlayer();
     
     // Playback is closed here; play() then calls release() because the player is not minimized.
     closePlayer();

     done=true;
	 return;
	}
   }
  }
 }



//-------------------------------------------------------------------Drawing----------------------------------------------------------------

 private static final void drawPlayer()
 throws Exception
 {
  //Prepare scrolled title
  scrollImage=ImageTools.crop(titleImage,scrollOffset,0,AudioPlayer.getTitleWidth() ,fonts[0].getHeight());
  // The title scrolls one pixel per frame and wraps once the window would pass the image's end.
  scrollOffset++;
  if(scrollOffset>titleImage.getWidth()-AudioPlayer.getTitleWidth())
   scrollOffset=0;

  //Size
  int gap=(MainCanvas.canvasWidth-(MainCanvas.barHeight+6))/20, //Gap
      lineHeight=fonts[0].getHeight(),
      workingWidth=buttons[0].getWidth()*2+18,
      workingHeight=gap*6+MainCanvas.barHeight+lineHeight*4+buttons[0].getHeight(),
      playerX=(MainCanvas.canvasWidth-workingWidth)/2,
      playerY=(MainCanvas.canvasHeight-(MainCanvas.barHeight+6)-workingHeight)/2;

  //Clear working area
  IntMath.fillArea(playerX,playerY,workingWidth,workingHeight);

  //Draw "Title" bar
  //Icon
  IntMath.drawTitle(true,playerX+2,playerY+1,playerX+workingWidth,ImageTools.resize(StatusThread.icons[0],MainCanvas.barHeight,MainCanvas.barHeight),StatusThread.labels[0],playerX+workingWidth-2);

  int dy=playerY+MainCanvas.barHeight; //Offset
  
  //Separator
  IntMath.drawSeparator(playerX,dy+1,workingWidth);

  //Line 1 (00/11 Scrolled Title)
  dy+=gap;

  //File count
  Config.temp=ResourceReader.textWidth(fonts,"00 ",1);
  IntMath.drawBox(playerX+6,dy,Config.temp,lineHeight,true);
  MainCanvas.backBufferGraphics.setColor(0,0,0);
  MainCanvas.backBufferGraphics.fillRect(playerX+6,dy,Config.temp,lineHeight);
  // Pads to two digits, so 7 files show as "07".
  if(fileCount<10)
   ResourceReader.drawText(MainCanvas.backBufferGraphics,fonts,"0"+fileCount,playerX+6+2,dy,0,0);
  else
   ResourceReader.drawText(MainCanvas.backBufferGraphics,fonts,""+fileCount,playerX+6+2,dy,0,0);

  //File index
  IntMath.drawBox(playerX+workingWidth-6-Config.temp,dy,Config.temp,lineHeight,true);
  MainCanvas.backBufferGraphics.setColor(0,0,0);
  MainCanvas.backBufferGraphics.fillRect(playerX+workingWidth-6-Config.temp,dy,Config.temp,lineHeight);
  if(fileIndex<10)
   ResourceReader.drawText(MainCanvas.backBufferGraphics,fonts,"0"+fileIndex,playerX+workingWidth-6-Config.temp+2,dy,0,0);
  else
   ResourceReader.drawText(MainCanvas.backBufferGraphics,fonts,""+fileIndex,playerX+workingWidth-6-Config.temp+2,dy,0,0);

  //Title box
  IntMath.drawBox(playerX+12+Config.temp,dy,playerX+workingWidth-Config.temp-12-(playerX+12+Config.temp),lineHeight,true);
  MainCanvas.backBufferGraphics.setColor(0,0,0);
  MainCanvas.backBufferGraphics.fillRect(playerX+12+Config.temp,dy,playerX+workingWidth-Config.temp-12-(playerX+12+Config.temp),lineHeight);

  //Title (Scrolled)
  if(player!=null)
   MainCanvas.backBufferGraphics.drawImage(scrollImage,playerX+12+Config.temp+2,dy,Graphics.TOP|Graphics.LEFT);

  //Line 2
  //Meter
  dy+=lineHeight+gap;
  IntMath.drawBox(playerX+6,dy,buttons[0].getWidth(),buttons[0].getHeight(),true);
  MainCanvas.backBufferGraphics.drawImage(buttons[0],playerX+6,dy,Graphics.TOP|Graphics.LEFT);

  //Spectrum
  IntMath.drawBox(playerX+buttons[0].getWidth()+12,dy,buttons[0].getWidth(),buttons[0].getHeight(),true);
  // A new backdrop is drawn each frame, with random bars only while playing.
  MainCanvas.backBufferGraphics.drawImage(AudioPlayer.createBackdrop(playing),playerX+buttons[0].getWidth()+12,dy,Graphics.TOP|Graphics.LEFT);
  int spectrumLevelY=dy;
  // The bottom grid line of the backdrop, matching the (h/3)*3-1 row createBackdrop computes.
  spectrumLevelY+=(buttons[0].getHeight()/3)*3-1;

  //Meter needle
  Random random=new Random();
  MainCanvas.backBufferGraphics.setColor(128,128,128);
  // While playing, the needle tip jitters 0..3 px right (sign bit masked, then mod 4); otherwise
  // it rests toward the left.
  if(playing)
   MainCanvas.backBufferGraphics.drawLine(playerX+6+buttons[0].getWidth()/2,spectrumLevelY-buttons[0].getHeight()/4,playerX+6+buttons[0].getWidth()/2+(random.nextInt()&0x7FFFFFFF)%4,spectrumLevelY-buttons[0].getHeight()/4-buttons[0].getHeight()/2);
  else
   MainCanvas.backBufferGraphics.drawLine(playerX+6+buttons[0].getWidth()/2,spectrumLevelY-buttons[0].getHeight()/4,playerX+6+buttons[0].getWidth()/5,spectrumLevelY-buttons[0].getHeight()/2);

  //Line 3 (Media time)
  dy=spectrumLevelY+gap+2;
  Config.temp=ResourceReader.textWidth(fonts,"00:00",1);
  IntMath.drawBox(playerX+6,dy,Config.temp,lineHeight,true);
  IntMath.drawBox(playerX+workingWidth-6-Config.temp,dy,Config.temp,lineHeight,true);
  MainCanvas.backBufferGraphics.setColor(0,0,0);
  MainCanvas.backBufferGraphics.fillRect(playerX+6,dy,Config.temp,lineHeight);
  MainCanvas.backBufferGraphics.fillRect(playerX+workingWidth-6-Config.temp,dy,Config.temp,lineHeight);
  // The left box shows the duration; the right box shows the current position, read fresh each
  // frame.
  ResourceReader.drawText(MainCanvas.backBufferGraphics,fonts,durationText,playerX+6+2,dy,0,0);
  positionMs=getMediaMillis();
  ResourceReader.drawText(MainCanvas.backBufferGraphics,fonts,""+AudioPlayer.formatTime(positionMs,positionMs),playerX+workingWidth-6-Config.temp+2,dy,0,0);

  IntMath.drawBox(playerX+12+Config.temp,dy,playerX+workingWidth-12-Config.temp-(playerX+12+Config.temp),lineHeight,true);

  //Position track
  IntMath.drawTrack(playerX+14+Config.temp,dy+lineHeight/2-1,playerX+workingWidth-14-Config.temp-(playerX+14+Config.temp)-2);

  //Position marker
  int trackWidth=playerX+workingWidth-14-Config.temp-(playerX+14+Config.temp)-6;
  // quant is first milliseconds per pixel, then the marker's pixel offset. Duration 200000 over a
  // 100 px track gives 2000 ms/px, and a 50000 ms position gives 25 px. A duration shorter than
  // the track leaves quant 0, keeping the marker at the start.
  int quant=durationMs/trackWidth;
  if(quant>0)
   quant=positionMs/quant;
  IntMath.fillArea(playerX+12+Config.temp+quant,dy,lineHeight/2,lineHeight);
  if(mode==3)
   MainCanvas.backBufferGraphics.drawImage(Config.icons[5],playerX+12+Config.temp+quant,dy,Graphics.TOP|Graphics.LEFT);

  //Line 4 (Volume)
  dy+=lineHeight+gap;
  // The box is sized for "vol 000%", so any value up to 100 fits.
  Config.temp=ResourceReader.textWidth(fonts,"vol 000%",1);
  IntMath.drawBox(playerX+6,dy,Config.temp,lineHeight,true);
  MainCanvas.backBufferGraphics.setColor(0,0,0);
  MainCanvas.backBufferGraphics.fillRect(playerX+6,dy,Config.temp,lineHeight);
  ResourceReader.drawText(MainCanvas.backBufferGraphics,fonts,"vol  "+volume+"%",playerX+8,dy,0,0);

  IntMath.drawBox(playerX+12+Config.temp,dy,5*gap+6,lineHeight,true);

  //Volume
  IntMath.drawTrack(playerX+14+Config.temp,dy+lineHeight/2-1,5*gap);
  // volume/20 gives steps 0..5, each gap pixels along a 5*gap track; volume 60 puts the marker at
  // 3*gap.
  IntMath.fillArea(playerX+Config.temp+12+gap*(volume/20),dy,lineHeight/2,lineHeight);
  if(mode==2)
   MainCanvas.backBufferGraphics.drawImage(Config.icons[5],playerX+Config.temp+12+gap*(volume/20),dy,Graphics.TOP|Graphics.LEFT);

  //Line 5 (Buttons)
  dy+=lineHeight+gap;
  int buttonX=playerX+7;
  // The eight buttons sit side by side, each a lineHeight square with 4 px between them.
  for(int index=1;index<=8;index++)
  {
   IntMath.drawBox(buttonX,dy,lineHeight,lineHeight,flags[index-1]);
   MainCanvas.backBufferGraphics.drawImage(buttons[index],buttonX+(lineHeight-buttons[index].getWidth())/2,dy+(lineHeight-buttons[index].getHeight())/2,Graphics.TOP|Graphics.LEFT);
   //Draw selection
   if(mode==1&selected==index)
    MainCanvas.backBufferGraphics.drawImage(Config.icons[5],buttonX+(lineHeight-Config.icons[5].getWidth())/2,dy+(lineHeight-Config.icons[5].getHeight())/2,Graphics.TOP|Graphics.LEFT);
   buttonX=buttonX+lineHeight+4;
  }
  IntMath.flush();
  //After cycle
  if(MainCanvas.lastKeyCode==0)
  {
   Thread.sleep(Config.delay/2);
   Config.keyHandled=false;
  }
 }



 private static final Image [] loadFonts()
 throws Exception
 {
  // barHeight is saved and put back on both the success and failure paths, and
  // StatusThread.updating is off while the font loads.
  int curHeight=MainCanvas.barHeight;
  StatusThread.updating=false;
  Thread.sleep(Config.delay/2);
  try
  {
   Image [] tmpFonts;
   // Screens at or below this pixel area get the f font files; larger ones get f1.
   if(MainCanvas.canvasWidth*MainCanvas.canvasHeight<=23232)
    tmpFonts=ResourceReader.loadFont("/Centurion/sp/f.png","/Centurion/sp/f.dat",false,0,0,0,0,0,0);
   else
    tmpFonts=ResourceReader.loadFont("/Centurion/sp/f1.png","/Centurion/sp/f1.dat",false,0,0,0,0,0,0);
   MainCanvas.barHeight=curHeight;
   StatusThread.updating=true;
   return tmpFonts;
  }
  catch(Exception e)
  {
   MainCanvas.barHeight=curHeight;
   StatusThread.updating=true;
   return null;
  }
 }



 private static final void loadIcons()
 {
  try
  {
   // Icon for the status slot, also drawn resized in the player's title bar.
   StatusThread.icons[0]=Image.createImage("/Centurion/sp/icon.png");
   buttons=new Image [9];
   buttons[0]=Image.createImage("/Centurion/sp/a.png");
   // Resized by the same formula createBackdrop uses, so the meter and spectrum panels match in
   // size.
   buttons[0]=ImageTools.resize(buttons[0],(MainCanvas.canvasWidth-18-MainCanvas.barHeight/2)/2,MainCanvas.canvasHeight/6);
   Image tmpButtons=Image.createImage("/Centurion/sp/b.png");
   // Eight icons cropped at fixed offsets from one strip, in the order previous, stop, play,
   // pause, next, about, files, exit, matching selected 1..8.
   buttons[1]=ImageTools.crop(tmpButtons,0,0,6,9);
   buttons[2]=ImageTools.crop(tmpButtons,7,0,5,9);
   buttons[3]=ImageTools.crop(tmpButtons,13,0,5,9);
   buttons[4]=ImageTools.crop(tmpButtons,19,0,5,9);
   buttons[5]=ImageTools.crop(tmpButtons,25,0,6,9);
   buttons[6]=ImageTools.crop(tmpButtons,32,0,5,9);
   buttons[7]=ImageTools.crop(tmpButtons,37,0,5,9);
   buttons[8]=ImageTools.crop(tmpButtons,43,0,5,9);
  }
  catch(Exception e){buttons=null;}
 }



 private static final String [] loadFileList()
 {
  try
  {
   String array[];
   // A lastFileIndex above -1 means a folder listing sits in Config.fileList. Otherwise the single
   // selected entry under currentPath is used.
   if(Config.lastFileIndex>-1) //Folder
   {
    //Calculate array size
    int size=0;
    // Two passes: the first counts audio entries so the array is exactly sized (3 audio files out
    // of 5 entries give length 3), and the second copies them.
    for(int index=0;index<=Config.lastFileIndex;index++)
    {
     if(Config.isAudioFile(Config.fileList[index]))
      size++;
    }
    array=new String [size];
    //Fill array
    int arrayIndex=0;
    for(int index=0;index<=Config.lastFileIndex;index++)
    {
     if(Config.isAudioFile(Config.fileList[index]))
     {
      array[arrayIndex]=Config.fileList[index];
      arrayIndex++;
     }
    }
    // The shared folder listing is cleared once copied, and on failure too.
    Config.clearFileList();
   }
   else //File
   {
    array=new String [1];
    array[0]=Config.currentPath+Config.entries[Config.top+Config.selected];
   }
   return array;
  }
  catch(Exception e)
  {
   if(Config.lastFileIndex>-1) //Folder
    Config.clearFileList();
   return null;
  }
 }



 private static final void resetPlayback()
 throws Exception
 {
  //Go to default state
  if(!AudioPlayer.loadSettings())
   volume=40;
  fileIndex=1;
  mode=1;
  // Starts on the Play button in button mode.
  selected=3;

  endPending=done=false;
  
  Config.keyHandled=false;
 }



 private static final void clearState()
 throws Exception
 {
  saveSettings();
  AudioPlayer.player=null;
  AudioPlayer.volumeControl=null;
  AudioPlayer.fonts=AudioPlayer.buttons=null;
  AudioPlayer.titleImage=scrollImage=null;
  AudioPlayer.files=null;
  AudioPlayer.durationText=null;
  fileCount=fileIndex=volume=durationMs=positionMs=mode=selected=0;
  AudioPlayer.flags=null;
  AudioPlayer.playing=endPending=done=false;
  Config.keyHandled=false;
 }



 /**
  * Draws the spectrum panel: a dark image with a dotted grid, plus random green-to-red bars when
  * play is true.
  */
 private static final Image createBackdrop(boolean play)
 throws Exception
 {
  //Same size as buttons[0]
  Image image=Image.createImage((MainCanvas.canvasWidth-18-MainCanvas.barHeight/2)/2,MainCanvas.canvasHeight/6);
  Graphics imageGraphics=image.getGraphics();
  int dy=0,
      areaWidth=image.getWidth(),
      areaHeight=image.getHeight();
  //Clear
  imageGraphics.setColor(0,0,0);
  imageGraphics.fillRect(0,0,areaWidth,areaHeight);
  //Store stroke
  Config.temp=MainCanvas.backBufferGraphics.getStrokeStyle();
  imageGraphics.setStrokeStyle(Graphics.DOTTED);
  //............Grid............
  imageGraphics.setColor(64,64,64);
  // Two horizontal lines at thirds, then dy moves to the bottom row; for height 30 that gives
  // lines at 10 and 20 and a bottom row of 29.
  for(int index=1;index<=2;index++)
  {
   dy+=areaHeight/3;
   imageGraphics.drawLine(0,dy,areaWidth,dy);
  }
  dy+=areaHeight/3;
  dy--;
  // Vertical grid lines every quarter of the width, from the bottom row nearly to the top.
  for(int dx=0;dx<=areaWidth;dx+=areaWidth/4)
   imageGraphics.drawLine(dx,dy,dx,dy-areaHeight+3);
  //Restore stroke
  imageGraphics.setStrokeStyle(Config.temp);
  if(play)
  {
   //...........Bars...........
   int barWidth=areaWidth/24;
   Random random=new Random();
   for(int index=1;index<=areaWidth-barWidth/2;index+=barWidth+1)
   {
    int red=0,
        green=255,
        barHeight=(random.nextInt()&0x7FFFFFFF)%(buttons[0].getHeight()/2),
        fade=areaHeight/3;
    // Colour step per row: height 30 gives 10, raised to 32 and then doubled to 64. Red goes 0,
    // 64, 128, 192 at full green, then clamps to 255 while green drops to 191 and lower.
    if(fade<16)
     fade=32;
    fade=fade*2;
    for(int dx=dy;dx>dy-barHeight;dx-=2)
    {
     imageGraphics.setColor(red,green,0);
     imageGraphics.drawLine(index,dx,index+barWidth-1,dx); 
     if(red<255)
      red+=fade;
     if(red>=255&green>0)
     {
      red=255;
      green-=fade;
      if(green<0)
       green=0;
     }
    }
   }
  }
  image.getGraphics();
  return image;
 }



 private static final String getAboutText()
 {
  // Language id 1 selects the Russian text; any other id gets English.
  if(Config.langId==1)
   return "Gladius-римский меч. В данном случае это аудио плеер для мобильных телефонов с (MIDP2.0). Приложение имеет удобный интерфейс и управление. Может воспроизводить,как один аудио файл так и группу аудио файлов. Имеет функцию сворачивания. В данной версии пока нет поддержки плей листов,это будет реализовано в последующих версиях. Поддерживает следующие аудио форматы: (midi,mmf,amr,wav,mp3,aac),при условии если их поддерживает ваш телефон.   Nemo.";
  return "The Gladius-Roman sword. In this case it is audio a player for mobile phones with (MIDP2.0). The appendix has the convenient interface and management. Can reproduce, both one audio a file and group of audio of files. Has turning function. In the given version while there is support playlist no sheets, it will be realised in the subsequent versions. Supports following audio formats: (midi, mmf,amr, wav, mp3, aac), under a condition if they are supported by your phone.   Nemo.";
 }



 private static final Image createTitleImage()
 throws Exception
 {
  // Scans back for the last '/' and keeps what follows it, so "e:/Music/song.mp3" becomes
  // "song.mp3"; a path with no such slash stays whole.
  String title=files[fileIndex-1];
  //Get title
  for(int index=title.length()-1;index>0;index--)
  {
   String sub=title.substring(index,title.length());
   if(sub.startsWith("/"))
   {
    title=sub.substring(1,sub.length());
    break;
   }
  }
  //Calc title width
  int titleWidth=ResourceReader.textWidth(fonts,title,1);
  // At least one visible window wide, so the crop in drawPlayer always stays inside the image.
  if(titleWidth<AudioPlayer.getTitleWidth())
   titleWidth=AudioPlayer.getTitleWidth();
  //Create image for title with one visible title width of padding on each side
  Image image=Image.createImage(titleWidth+AudioPlayer.getTitleWidth()*2,fonts[0].getHeight());
  Graphics imageGraphics=image.getGraphics();
  imageGraphics.setColor(0,0,0);
  imageGraphics.fillRect(0,0,titleWidth+AudioPlayer.getTitleWidth()*2,fonts[0].getHeight());
  ResourceReader.drawText(imageGraphics,fonts,title,AudioPlayer.getTitleWidth(),0,0,titleWidth+AudioPlayer.getTitleWidth() *2);
  image.getGraphics();
  return image;
 }



 private static final int getTitleWidth()
 {
  // The panel width minus the two count boxes and 26 px of margins and padding, which matches the
  // title box less its 2 px inset.
  return buttons[0].getWidth()*2+18-(ResourceReader.textWidth(fonts,"00 ",1)*2+26);
 }



 //--------------------------------------------------------------------Simple---------------------------------------------------------------------

 private static final boolean startPlayer()
 {
  // Flags are cleared even when a Player is already open and the method returns false.
  flags=new boolean[8];
  try
  {
   if(AudioPlayer.player!=null)
    return false;
   AudioPlayer.scrollOffset=0;
   AudioPlayer.titleImage=createTitleImage();
   AudioPlayer.durationText="00:00";
   // realize and prefetch run before start so that the VolumeControl and duration are available;
   // the stored volume is applied to each new file.
   AudioPlayer.player=Manager.createPlayer("file:///"+AudioPlayer.files[AudioPlayer.fileIndex-1]);
   AudioPlayer.player.realize();
   AudioPlayer.player.prefetch();
   AudioPlayer.player.addPlayerListener(new AudioPlayer());
   AudioPlayer.volumeControl=(VolumeControl)AudioPlayer.player.getControl("VolumeControl");
   AudioPlayer.volumeControl.setLevel(AudioPlayer.volume);
   // getDuration is in microseconds; dividing by 1000 gives milliseconds.
   AudioPlayer.durationMs=(int)(AudioPlayer.player.getDuration()/1000);
   AudioPlayer.durationText=AudioPlayer.formatTime(durationMs,durationMs);
   AudioPlayer.flags[2]=true; //Turn on play button
   AudioPlayer.playing=true;
   return true;
  }
  catch(Exception e)
  {
   AudioPlayer.closePlayer();
   AudioPlayer.flags[2]=false; //Turn off play button
   AudioPlayer.playing=false;
   return false;
  }
 }



 /**
  * Starts a prefetched Player or resumes a stopped one; false when none is open or start throws.
  */
 private static final boolean startPlayback()
 {
  try
  {
   if(AudioPlayer.player==null)
    return false;
   AudioPlayer.player.start();
   AudioPlayer.flags[2]=true; //Turn on play button
   AudioPlayer.playing=true;
   return true;
  }
  catch(Exception e){return false;}
 }



 private static final boolean pausePlayer()
 {
  try
  {
   if(AudioPlayer.player==null)
    return false;
   AudioPlayer.player.stop();
   return true;
  }
  catch(Exception e){return false;}
 }



 /**
  * Returns false when no Player is open or setLevel throws, so handleKeys can undo its volume
  * step.
  */
 private static final boolean setVolume(int localVolume)
 {
  try
  {
   if(AudioPlayer.player==null)
    return false;
   AudioPlayer.volumeControl.setLevel(localVolume);
   return true;
  }
  catch(Exception e){return false;}
 }



 private static final int getMediaMillis()
 {
  // Media time is in microseconds; this returns milliseconds, and 0 with no Player.
  if(AudioPlayer.player!=null)
   return (int)(AudioPlayer.player.getMediaTime()/1000);
  return 0;
 }



 private static final boolean seekTo(long micros)
 {
  try
  {
   if(AudioPlayer.player==null)
    return false;
   AudioPlayer.player.setMediaTime(micros);
   return true;
  }
  catch(Exception e){return false;}
 }



 private static final boolean closePlayer()
 {
  // playing is cleared even when there is nothing to close; false means no Player was open or
  // closing threw.
  AudioPlayer.playing=false;
  try
  {
   if(AudioPlayer.player==null)
    return false;
   AudioPlayer.scrollOffset=0;
   AudioPlayer.player.stop();
   AudioPlayer.player.close();
   AudioPlayer.player=null;
   AudioPlayer.volumeControl=null;
   return true;
  }
  catch(Exception e){return false;}
 }



 private static final void drawTitleBar()
 {
  // Repeats drawPlayer's layout so that the title bar lands in the same place before an alert or
  // text screen covers the rest.
  int gap=(MainCanvas.canvasWidth-(MainCanvas.barHeight+6))/20, //Gap
      lineHeight=fonts[0].getHeight(),
      workingWidth=buttons[0].getWidth()*2+18,
      workingHeight=gap*6+MainCanvas.barHeight+lineHeight*4+buttons[0].getHeight(),
      playerX=(MainCanvas.canvasWidth-workingWidth)/2,
      playerY=(MainCanvas.canvasHeight-(MainCanvas.barHeight+6)-workingHeight)/2;
  IntMath.drawTitle(false,playerX+2,playerY+1,playerX+workingWidth,ImageTools.resize(StatusThread.icons[0],MainCanvas.barHeight,MainCanvas.barHeight),StatusThread.labels[0],playerX+workingWidth-2);
 }



 /**
  * Minutes come from ms and are zero-padded (125000 ms gives "02"); seconds come from
  * IntMath.remainder(baseMs,60000)/1000. Every caller passes the same value for both.
  */
 private static final String formatTime(int ms,int baseMs)
 {
  int minutes=ms/60000;
  String output;
  if(minutes<10)
   output="0"+minutes;
  else
   output=""+minutes;
  int seconds=IntMath.remainder(baseMs,60000);
  seconds=seconds/1000;
  output=output+":";
  if(seconds<10)
   output=output+"0"+seconds;
  else
   output=output+seconds;
  return output;
 }


 //.......Settings......

 private static final boolean saveSettings()
 {
  try
  {
   // The volume is the only setting, serialized as one int.
   ByteArrayOutputStream byteStream=new ByteArrayOutputStream();
   DataOutputStream dataStream=new DataOutputStream(byteStream);
   dataStream.writeInt(AudioPlayer.volume);
   dataStream.close();
   byte [] frame=byteStream.toByteArray();
   RecordStore db=RecordStore.openRecordStore("Settings_"+Config.moduleName,true);
   // Overwrites record 1 when it exists, otherwise adds it, so the store holds a single record.
   if(db.getNumRecords()>0)
    db.setRecord(1,frame,0,frame.length);
   else
    db.addRecord(frame,0,frame.length);
   db.closeRecordStore();
   return true;
  }
  catch(Exception e){return false;}
 }



 private static final boolean loadSettings()
 {
  try
  {
   // Creating the store if it is missing means an empty store reaches getRecord(1), which throws,
   // and false sends the caller to its default.
   RecordStore db=RecordStore.openRecordStore("Settings_"+Config.moduleName,true);
   byte [] frame=db.getRecord(1);
   ByteArrayInputStream byteStream=new ByteArrayInputStream(frame);
   DataInputStream dataStream=new DataInputStream(byteStream);
   AudioPlayer.volume=dataStream.readInt();
   dataStream.close();
   db.closeRecordStore();
   return true;
  }
  catch(Exception e){return false;}
 }
}
