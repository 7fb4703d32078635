import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.MultiChannelBuffer;
import ddf.minim.analysis.BeatDetect;
import ddf.minim.analysis.FFT;

import java.util.Arrays;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

/**
 * Processing sketch: a music player screen that plays the file and animates rings, dials, bars and
 * a scope from the FFT and beat detector each frame.
 */
public class demo extends PApplet {
	
	PImage screen;
	int X=1920;
	int Y=1050;
	PFont font1;
	PFont font2;
	PFont font3;
	 
	int CANVAS_WIDTH = X;
	int CANVAS_HEIGHT = Y;
	int counter = 0;
	int laskin;
	int laskin2;

	/**
	 * Only scales the timeline dot, so it must match the file's real length or the dot stops short
	 * of or overshoots the track.
	 */
	int songlength= 158000 ; // in milliseconds
	/**
	 * 2*1920/5 = 768 px of track; speed = 768/158000, about 0.00486 px per millisecond.
	 */
	float timescale = 2*X/5;
	float speed = timescale/songlength;
	int distance;
	int titlex;
	// audio file loaded from the sketch's data folder
	String mzkfile = "Norvale1.wav";

	
	int SONG_SKIP_MILLISECONDS = 2000;
	
	// we'll use a minim object to play the file, but we
	// will need a MultiChannelBuffer to load the file data
	// into.
	Minim minim;
	AudioPlayer song;
	MultiChannelBuffer buffers;
	float[] sampledata;
	
	FFT    fft; 
	int bufsize = 1024;
	int windowsize = 16384;
    float drawscale = 20; //how much to scale the fft in drawing.
    int rate;
    
    
    float effufade;
    boolean showbeats = false;
    BeatDetect ding;
    public void setup()
    {
      // Processing needs size() first in setup(). The drawing code uses X and Y, which these
      // constants take their values from.
      size( CANVAS_WIDTH, CANVAS_HEIGHT );
      // Every animation step below (rotation, scroll, counter, fade) advances per frame, so
      // changing the frame rate changes their speed.
      frameRate(80);
      
      screen = loadImage("screen.jpg");
      font1 = loadFont("Aharoni-Bold-15.vlw");
      font2 = loadFont("font2.vlw");
      font3 = loadFont("AngsanaUPC-Italic-40.vlw");
      
      minim = new Minim( this );
      
      // load a file into our song player
      // we can only load entire files but that could take up too
      // much memory if we don't need the entire file, so we can
      // pass a custom buffer size when creating the player to specify
      // what the initial size of its buffer should be.
      song = minim.loadFile( mzkfile, bufsize);
      
      // we've loaded the file, now create our buffer
      // with requested number of channels and sample count.
      buffers = new MultiChannelBuffer( 2, 2 );
      
      // Must be set before the FFT and BeatDetect are built here and in setwindow().
      rate = (int)song.sampleRate();
      // and now load the buffer
      minim.loadFileIntoBuffer( mzkfile ,buffers );
      // Read only after the file is loaded into the buffer; only the left channel is analysed.
      sampledata = buffers.getChannel(0);
      
      // The Minim FFT wants a power-of-two size; 16384 gives specSize() = 8193 bands.
      fft = new FFT(windowsize, rate);
	  fft.window(FFT.HAMMING);
	  ding = new BeatDetect(windowsize, rate);
	  ding.detectMode(BeatDetect.FREQ_ENERGY);
	  
      song.play();

      laskin = 0; 
    }
    
    public int player_samplepos()
    {
      // Milliseconds to sample index, moved back half a window so the window is centred on the
      // playhead, then clamped so a full window fits. At 2000 ms and 44100 Hz: 88200 - 8192 =
      // 80008.
      return min( max((int)(song.position()/1000.0f*song.sampleRate()) - windowsize/2, 0), sampledata.length-windowsize);
    }
    
        
    /**
     * windowsize also sets the slice length in analyze() and the centring above, so all three
     * change together.
     */
    public void setwindow(int size)
    {
      windowsize = size;
      
      //recreate the FFTs and Beat engine with the new dimentions
      fft = new FFT(windowsize, rate);
      fft.window(FFT.HAMMING);
      ding = new BeatDetect(windowsize, rate);
    }

    public void draw() 
    { 
      
      textFont(font1);
      // Repainting the full background image clears the previous frame; it must stay the first
      // draw call.
      image(screen,0,0);
      fill(0,92,168,50);
      ellipse(X/2,Y/2,800,800);
      fill(0,92,168,50);
      ellipse(X/2,Y/2,793,793);
      fill(0,111,201,50);
      ellipse(X/2,Y/2,700,700);
      fill(0,111,201,50);
      ellipse(X/2,Y/2,693,693);
      fill(0,65,129,50);
      ellipse(X/2,Y/2,600,600);
      
      // Drawn between the outer and inner rings so the inner discs painted next cover the pulse
      // centre.
      effects(1);
      
      fill (0,249,243);
      ellipse(X/2,Y/2,540,540);
      fill (0,49,92);
      ellipse(X/2,Y/2,532,532);
      fill (0,249,243);
      ellipse(X/2,Y/2,524,524);
      fill (0,49,92);
      ellipse(X/2,Y/2,506,506);
      
      
      // 6 degrees per frame, 480 degrees a second at 80 fps. The fully opaque line sits 60 degrees
      // ahead, and the rest fade 10 alpha per step behind it.
      laskin = laskin + 6;
      
      int ii = 0;
      
      for (int i = 30; i > 0; --i)
      {
	
      pushMatrix();
      translate(X/2,Y/2);
      rotate(radians(laskin+(i*2)));
      stroke(95,187,255, 255 - (ii*10));
      smooth();	
      line(-177,-177,177,177);
      popMatrix();

      ii++;
      }
      
      laskin2 = laskin2 - 6;
      
      int ii2 = 0;
      
        for (int i2 = 10; i2 > 0; --i2)
      {
	
      pushMatrix();
      translate(X/2,Y/2);
      rotate(radians(laskin2-(i2*2)));
      stroke(95,187,255, 255 - (ii2*10));
      smooth();	
      line(-177,-177,177,177);
      popMatrix();

      ii2++;
      }
      
      
      stroke(0,0,0);
      fill(4,97,192);
      ellipse(X/2,Y/2,90,90);
      fill(4,49,92);
      ellipse(X/2,Y/2,80,80);
      
      
    
        
        // A frame counter: shows 0 to 99 and wraps. The x offset is -11 for
        // one digit and -28 for two so the number stays centred.
        if (counter < 10){
	      textFont(font2);
	      fill(95,187,255);
	      text(counter,X/2-11,Y/2+25);
	      counter++;
	      textFont(font1);
        }
        else if ( counter< 100 && counter >= 10)
        {
	      textFont(font2);
	      fill(95,187,255);
	      text(counter,X/2-28,Y/2+25);
	      counter++;
	      textFont(font1);	
        }
        else
        {
	      textFont(font2);
	      fill(95,187,255);
	      counter = 0;
	      text(0,X/2-11,Y/2+25);
	      textFont(font1);	  
        }
        
        
    stroke(0xFF0D2585);
    fill(95,187,255);
    ellipse(9*X/32,13*Y/16,80,80);
    fill(0,24,78);
    ellipse(9*X/32,13*Y/16,72,72);

    
    
    
    int ii3 = 0;
      
        for (int i3 = 30; i3 > 0; --i3)
      {
	
      pushMatrix();
      translate(9*X/32,13*Y/16);
      rotate(radians(laskin+(i3*2)));
      stroke(95,187,255, 255 - (ii3*10));
      smooth();	
      line(-25,-25,25,25);
      popMatrix();

      ii3++;
      }
    
    
    
    
    
    stroke(0xFF0D2585);
    fill(95,187,255);
    ellipse(23*X/32,13*Y/16,80,80);
    fill(0,24,78);
    ellipse(23*X/32,13*Y/16,72,72);

    
    
    
    int ii4 = 0;
      
        for (int i4 = 30; i4 > 0; --i4)
      {
	
      pushMatrix();
      translate(23*X/32,13*Y/16);
      rotate(radians(laskin2-(i4*2)));
      stroke(95,187,255, 255 - (ii4*10));
      smooth();	
      line(-25,-25,25,25);
      popMatrix();

      ii4++;
      }
	      
        
        
        noStroke();
        fill(1,49,102);
        rect(0,0,X,Y/10);
	
	// top Bar
        
        stroke(0, 0, 0);
        fill(0,90,200);
        arc(X/2,Y/10,300,40,PI,2*PI);
        fill(4,97,192);
        rect(X/4, Y/35, X/2, Y/20);
        stroke(0, 0, 0);
        fill(1,49,102);
        arc(X/2,3*Y/37,300,30,PI,2*PI);
        fill(4,97,192);
	rect(0,0,X,Y/40);
	fill(1,30,65);
	quad(X/4,0,3*X/4,0,49*X/64,Y/40,15*X/64,Y/40);
	// scroll the title across the top bar
	titlex=titlex+5;
	// The title moves 5 px a frame and restarts after 7*1920/10 = 1344 px.
	if (titlex > 7*X/10){
	  titlex = 0;
	}
	
	textFont(font3);
	fill(95,187,255);
	text("Norvale - The New World ----- NS 2014", titlex + 2, 5*Y/80-5);
	textFont(font1);
        noStroke();
	fill(1,49,102);
	rect(0, Y/35, X/4,Y/20 );
	
	fill(1,49,102);
	rect(3*X/4 +1, Y/35, X,Y/20 );
        
	// left button row
        
        stroke(0,0,0);
	fill(95,187,255);
	ellipse(2*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(2*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(2*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(2*X/60,5*Y/80,30,30);
	
	stroke(0,0,0);
	fill(95,187,255);
	ellipse(5*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(5*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(5*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(5*X/60,5*Y/80,30,30);
	
	stroke(0,0,0);
	fill(95,187,255);
	ellipse(8*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(8*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(8*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(8*X/60,5*Y/80,30,30);
	
	stroke(0,0,0);
	fill(95,187,255);
	ellipse(11*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(11*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(11*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(11*X/60,5*Y/80,30,30);
	
	
	// left button row ends here
	
	// right button row
	
	
	stroke(0,0,0);
	fill(95,187,255);
	ellipse(58*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(58*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(58*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(58*X/60,5*Y/80,30,30);
	
	stroke(0,0,0);
	fill(95,187,255);
	ellipse(55*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(55*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(55*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(55*X/60,5*Y/80,30,30);
	
	stroke(0,0,0);
	fill(95,187,255);
	ellipse(52*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(52*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(52*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(52*X/60,5*Y/80,30,30);
	
	stroke(0,0,0);
	fill(95,187,255);
	ellipse(49*X/60,5*Y/80,72,72);
	fill(1,49,102);
	ellipse(49*X/60,5*Y/80,65,65);
	noStroke();
        fill(1,49,150);
	ellipse(49*X/60,5*Y/80,51,51);
	fill(1,49,102);
	ellipse(49*X/60,5*Y/80,30,30);
	
	
	stroke(0,0,0);
	
        
        
        // Called after the button rows so the pulses sit on top of them.
        effects(2);
        
        
        fill(44,189,255);
	text("Extreme Music Player V1.00", 9*X/20, 3*Y/160);
	fill(95,187,255);
	text("Bass Intensity Level", 5*X/60, 3*Y/160);
	fill(95,187,255);
	text("Distortion", 52*X/60, 3*Y/160);
	
        //bottom border
	
	fill(4,97,192);
	rect(0,39*Y/40,X,Y);
	fill(1,30,65);
	quad(49*X/64,Y,15*X/64,Y,X/4,39*Y/40,3*X/4,39*Y/40);
	//bottom buttons
        fill(4,97,192);
	rect(6,36*Y/40,15*X/128, 5*Y/80);
	fill(4,97,192);
	rect(16*X/128,36*Y/40,15*X/128, 5*Y/80);
	fill(4,97,192);
	rect(97*X/128,36*Y/40,15*X/128, 5*Y/80);
	fill(4,97,192);
	rect(225*X/256,36*Y/40,15*X/128, 5*Y/80);
	noStroke();
        fill(8,31,89);
	rect(32*X/128, 36*Y/40,64*X/128, 2*Y/80);
	
	stroke(0,0,0);
        //timeline  here
       
	 stroke(95,187,255);
	 line(32*X/128,36*Y/40, 32*X/128, 37*Y/40);
	
	
	line(33*X/128 , 149*Y/160 , 95*X/128 , 149*Y/160);
	line(33*X/128 , 155*Y/160 , 95*X/128 , 155*Y/160);
        fill(95,187,255);
        rect(77*X/256 - 15 , 151*Y/160, 2*X/5 + 30, 2);
        fill(24,55,101);
        stroke(24,55,101);
        rect(77*X/256, 151*Y/160+6, 2*X/5, 1);
        fill(255,255,255);
        // The track starts at 77*1920/256 = 577 px; at 79000 ms the dot is 384 px along.
        ellipse(77*X/256 + speed * song.position(), 151*Y/160+3, 10, 10);
        stroke(0,0,0);
        fill(95,187,255);
	text("Copyright © Norvale Studios 2014", 8*X/20, 318*Y/320); 
	text("----- Soundtrack Timeline -----", 55*X/128 , 147*Y/160); 
        
        //timeline ends   here
	 analyze();
	bands();
	
	stroke(95,187,255);
	fill(1,49,102, 50);
	rect(0 , Y/10+2, 4*X/60, 8*Y/10-8);
	fill(1,49,102, 50);
	rect(56*X/60 , Y/10+2, 4*X/60, 8*Y/10-8);

	stroke(0,0,0);
	fill(1,49,102, 50);
	rect(48*X/60 , Y/10+2, 10*X/60, 8*Y/10-8);
	fill(1,49,102, 50);
	rect(2*X/60 , Y/10+2, 10*X/60, 8*Y/10-8);
      
      
        // Stops one short because each segment reads sample i+1. The 1024 samples span 2*Y/3 = 700
        // px down; amplitude is scaled by 50 px, and the right channel sits 60 px right of the
        // left.
        for (int i = 0; i < song.bufferSize() - 1; i++)
        {
          float x1 = map( i, 0, song.bufferSize(), 0, 2*Y/3);
          float x2 = map( i+1, 0, song.bufferSize(), 0, 2*Y/3);
          stroke(255);
         
          
                line(song.left.get(i)*50 + 17*X/20, x1 + 3*Y/20, song.left.get(i+1)*50 + 17*X/20, x2 + 3*Y/20 );
          
                line(60 + song.right.get(i)*50 + 17*X/20, x1 + 3*Y/20, 60 + song.right.get(i+1)*50 + 17*X/20, x2 + 3*Y/20 );
        }
       
        stroke(0,0,0);
      
      
    }
    
    public void analyze()
    {
      int samplepos = player_samplepos();
      // Exactly windowsize samples, matching the FFT and detector sizes; the clamp in
      // player_samplepos() keeps this range inside the data.
      float[] left = Arrays.copyOfRange(sampledata, samplepos, samplepos + windowsize);
      fft.forward(left);
      ding.detect(left);

      
    }
    
    
    /**
     * caller 1 draws the bass pulses around the centre rings, 2 draws them inside the top-bar
     * buttons; any other value draws only the shared beat pulse.
     * Both callers share the beat pulse, so effufade decays twice a frame: 0.95^2 = 0.9025.
     */
    public void effects (int caller)
    {
    // to check and manipulate the beats/bass in the song
     int releasefreq_lo = 70 ;
     int releasefreq_hi = 77 ;
     int beatfreq_lo = 22 ;
     int beatfreq_hi = 24 ;
     float effu = 20;
      
     stroke (95,187,255);
     fill(95,187,255,50);
     
     // A hit resets the fade to 5, giving a 20*5*5 = 500 px pulse that halves in about 7 frames.
     if (ding.isRange(beatfreq_lo,beatfreq_hi,2)) {
          effufade=5.0f; // how fade away the effect
      } 
      
     if (effu*effufade*5.0f > 800){
     ellipse(X/2,Y/2,800,800); // how bold the effect
     } 
     else{
     ellipse(X/2,Y/2,effu*effufade*5.0f , effu*effufade*5.0f  ); // how bold the effect
     }
     effufade *= .95f;
     /*
     releasing pulse for bass by intensity of the bass frequency defined above
     */
     fill(95,187,255,50);
     float avg = 0;
     for(int i = releasefreq_lo; i <= releasefreq_hi; i++)
      {
       avg += fft.getBand(i);
      }
      // Bands 70 to 77 inclusive, so divide by 8. At 44100 Hz each band is about 2.69 Hz wide, so
      // these cover roughly 188 to 207 Hz.
      avg /= (releasefreq_hi-releasefreq_lo+1);
      
      // 0.5*1050/2/20 = 13.125.
      if (avg > 0.5f*Y/2/drawscale)
      {
        fill(95,187,255,50); 
      }
      
      if (caller ==1){
	
      // Capped at 800 px, the outer ring's size.
      if (effu*avg*3 > 800){
      ellipse(X/2,Y/2,800,800); // how bold the effect  
      }
      else{
      ellipse(X/2,Y/2,effu*avg*3,effu*avg*3); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*2.5f > 800){
      ellipse(X/2,Y/2,800,800); // how bold the effect    
      }
      else
      {
      ellipse(X/2,Y/2,effu*avg*2.5f,effu*avg*2.5f); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*2.75f > 800){
      ellipse(X/2,Y/2,800,800); // how bold the effect      
      }
      else{
      ellipse(X/2,Y/2,effu*avg*2.75f,effu*avg*2.75f); // # is the how bold effect is in intensity
      }
      }
      
      else if (caller ==2){
      // Capped at 68 px so the pulse stays inside the 72 px button ring.
      fill(95,187,255,30);
      if (effu*avg*2.75f > 68){
      ellipse(2*X/60,5*Y/80,68,68); // how bold the effect    
      }
      else{
      ellipse(2*X/60,5*Y/80,effu*avg*2.75f, effu*avg*2.75f); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*1.5f > 68){
      ellipse(5*X/60,5*Y/80,68,68); // how bold the effect    
      }
      else{
      ellipse(5*X/60,5*Y/80,effu*avg*1.5f, effu*avg*1.5f); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*2 > 68){
      ellipse(8*X/60,5*Y/80,68,68);// how bold the effect    
      }
      else{
      ellipse(8*X/60,5*Y/80,effu*avg*2, effu*avg*2); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*2.2f > 68){
      ellipse(11*X/60,5*Y/80,68,68); // # is the how bold effect is in intensity    
      }
      else{
      ellipse(11*X/60,5*Y/80,effu*avg*2.2f, effu*avg*2.2f); // # is the how bold effect is in intensity
      }
      
      
      
      if (effu*avg*1.8f > 68){
      ellipse(58*X/60,5*Y/80,68,68);  // # is the how bold effect is in intensity
     }
      else{
      ellipse(58*X/60,5*Y/80,effu*avg*1.8f, effu*avg*1.8f); // # is the how bold effect is in intensity
      }
      
      
      if (effu*avg*2 > 68){
      ellipse(55*X/60,5*Y/80,68,68); // # is the how bold effect is in intensity  
      }
      else{
      ellipse(55*X/60,5*Y/80,effu*avg*2, effu*avg*2); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*1.75f > 68){
      ellipse(52*X/60,5*Y/80,68,68); // # is the how bold effect is in intensity    
      }
      else{
      ellipse(52*X/60,5*Y/80,effu*avg*1.75f, effu*avg*1.75f); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*1.5f > 68){
      ellipse(49*X/60,5*Y/80,68,68); // # is the how bold effect is in intensity    
      }
      else{
      ellipse(49*X/60,5*Y/80,effu*avg*1.5f, effu*avg*1.5f); // # is the how bold effect is in intensity
      }
      
      if (effu*avg*2.75f > 68){
      ellipse(2*X/60,5*Y/80,68,68);

      }
      else{
      ellipse(2*X/60,5*Y/80,effu*avg*2.75f, effu*avg*2.75f); // # is the how bold effect is in intensity
      }
      
      }
      
      
      fill(0);

// ENDING EFFECT BEAT DETECTION
}    
    public void bands()
    {
        stroke(255);
        // With 8193 bands and 1920 px: bandsperpixel = 4 and pxlsperband = 0, so only the
        // averaging branch runs. A window short enough that specSize() < X flips this.
        int bandsperpixel = fft.specSize() / X;
        int pxlsperband = X / fft.specSize();
        for( int i = 0; i < 7*Y/10; ++i )
        {
            float v = 0;
            float w = 0;
            if( bandsperpixel >= 1 )
            {
                for( int j = i*bandsperpixel; j < (i+1)*bandsperpixel; ++j )
                {
                    v += fft.getBand( j );
                }
                v /= bandsperpixel;
            } 
            else
            {
                v = fft.getBand( i / pxlsperband ) * pxlsperband;
            }
            
            w = fft.getBand(i);
            
            // Clamped at 6, so a bar is at most 6*20 = 120 px from its base at x = 525 - 264 =
            // 261.
            if( v > 6 )
            {
                v = 6;
            }
            if( w > 6 )
            {
                w = 6;
            }

            line( Y/2 - v*drawscale - 22*X/160, i + X/10, Y/2 - 22*X/160  , i + X/10 ); // left side
            
            line( Y/2 + w*drawscale - 22*X/160, i + X/10, Y/2 - 22*X/160  , i + X/10 ); // right side
 
        }
        
        if(showbeats)
        {
            stroke(0,255,255);
            fill(255,0,0);
            // Integer division; the onset slots are drawn only when showbeats is set.
            int spacing = width / ding.detectSize();
            println(ding.detectSize(),mouseX / spacing);
            for(int i = 0; i < ding.detectSize(); ++i)
            {
              int b = i*spacing;
              if( ding.isOnset(i) )
              {
                  rect(b, height/2, spacing, 20);
              }
            }
        }
 
    }
    
    /**
     * The last entry of ar must be this class's name. Any command-line arguments are appended
     * after it and passed to the sketch.
     */
    public static void main(String args[])
    {
          // change the name of the program in here ALWAYS!!!
          String[] ar = { "--full-screen", "--bgcolor=#666666", "--hide-stop", "demo"};
          if (args != null) {
            PApplet.main(concat(ar, args));
          } else {
            PApplet.main(ar);
          }
        }
  }
