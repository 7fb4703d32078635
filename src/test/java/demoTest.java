import static org.junit.Assert.*;

import ddf.minim.analysis.BeatDetect;
import ddf.minim.analysis.FFT;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/**
 * Starts the real sketch as main does, on a song of the test's own: a 200 Hz tone that fades in
 * over 9 s, with a hiss burst above 7 kHz every half second. The drawing calls the jobs make are
 * recorded, and everything the tests read or change runs on the animation thread, between frames.
 */
public class demoTest {

  static class watched extends demo {
    final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();
    int effectsCaller, ellipsesInEffects;
    boolean inBands, afterBands;
    float counterShown, counterX, titleX;
    List<float[]> history = new ArrayList<float[]>();  // per frame: laskin, laskin2, counter, its x, title x
    List<Float> beats = new ArrayList<Float>();       // the beat pulse, as caller 1 draws it
    float centreMax, buttonMax, buttonBelowCap;
    List<float[]> bars = new ArrayList<float[]>(), scope = new ArrayList<float[]>();

    public void draw() {
      for (int n = tasks.size(); n > 0; n--) tasks.poll().run();  // those given before this frame
      bars.clear();
      scope.clear();
      afterBands = false;
      super.draw();
      history.add(new float[] { laskin, laskin2, counterShown, counterX, titleX });
    }

    public void effects(int caller) {
      effectsCaller = caller;
      ellipsesInEffects = 0;
      super.effects(caller);
      effectsCaller = 0;
    }

    public void ellipse(float x, float y, float w, float h) {
      if (effectsCaller == 1 && ellipsesInEffects == 0) beats.add(w);
      if (effectsCaller == 1) centreMax = max(centreMax, w);
      if (effectsCaller == 2 && ellipsesInEffects > 0) {
        buttonMax = max(buttonMax, w);
        if (w < 68) buttonBelowCap = max(buttonBelowCap, w);
      }
      ellipsesInEffects++;
      super.ellipse(x, y, w, h);
    }

    public void bands() {
      inBands = true;
      super.bands();
      inBands = false;
      afterBands = true;
    }

    public void line(float x1, float y1, float x2, float y2) {
      if (inBands) bars.add(new float[] { x1, y1, x2, y2 });
      if (afterBands) scope.add(new float[] { x1, y1, x2, y2 });
      super.line(x1, y1, x2, y2);
    }

    public void text(int num, float x, float y) {
      counterShown = num;
      counterX = x;
      super.text(num, x, y);
    }

    public void text(String s, float x, float y) {
      if (s.startsWith("Norvale -")) titleX = x;
      super.text(s, x, y);
    }
  }

  static watched s;

  /** Runs c on the animation thread before the next frame and returns what it gives. */
  static <T> T next(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<T>(c);
    s.tasks.add(t);
    return t.get(30, TimeUnit.SECONDS);
  }

  static void frames(int n) throws Exception {
    for (int i = 0; i < n; i++) next(() -> null);
  }

  @BeforeClass
  public static void start() throws Exception {
    File dir = Files.createTempDirectory("sketch").toFile();
    new File(dir, "data").mkdir();
    int rate = 44100, n = rate * 40;
    byte[] pcm = new byte[n * 4];
    Random random = new Random(1);
    double h1 = 0, h2 = 0;
    for (int i = 0; i < n; i++) {
      double t = (double) i / rate;
      double noise = random.nextDouble() * 0.2 - 0.1;
      double hiss = noise - 2 * h1 + h2;  // a second difference keeps only the highs
      h2 = h1;
      h1 = noise;
      double v = 0.04 * Math.min(1, t / 9) * Math.sin(2 * Math.PI * 200 * t) + (t % 0.5 < 0.1 ? hiss : 0);
      short q = (short) (v * 32767);
      for (int c = 0; c < 2; c++) {
        pcm[4 * i + 2 * c] = (byte) q;
        pcm[4 * i + 2 * c + 1] = (byte) (q >> 8);
      }
    }
    AudioFormat format = new AudioFormat(rate, 16, 2, true, false);
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, n), AudioFileFormat.Type.WAVE,
        new File(dir, "data/Norvale1.wav"));
    s = new watched();
    PApplet.runSketch(new String[] { "--full-screen", "--bgcolor=#666666", "--hide-stop",
        "--sketch-path=" + dir, "demo" }, s);
    while (next(() -> s.song.position()) == 0);  // until the sound card takes the song
  }

  /** Starts the song at ms, where the tone is steady past 9 s, and lets a frame be drawn there. */
  static void playFrom(int ms) throws Exception {
    next(() -> { s.song.cue(ms); return null; });
    frames(2);
  }

  @Test
  public void startsAndPlays() throws Exception {
    assertEquals(1920, (int) next(() -> s.width));
    assertEquals(1050, (int) next(() -> s.height));
    int before = next(() -> s.song.position());
    Thread.sleep(500);
    assertTrue(next(() -> s.song.isPlaying() && s.song.position() > before));
  }

  @Test
  public void animatesEachFrame() throws Exception {
    next(() -> { s.titlex = 1330; s.counter = 98; s.history.clear(); return null; });
    frames(4);
    List<float[]> f = next(() -> new ArrayList<float[]>(s.history));
    // counter and its x, title x: the counter wraps from 99 to 0, the title after 1344 px
    float[][] want = { { 98, 932, 1337 }, { 99, 932, 1342 }, { 0, 949, 2 }, { 0, 949, 7 } };
    for (int i = 0; i < want.length; i++) {
      assertArrayEquals(want[i], Arrays.copyOfRange(f.get(i), 2, 5), 0);
      if (i > 0) {
        assertEquals(6, f.get(i)[0] - f.get(i - 1)[0], 0);
        assertEquals(-6, f.get(i)[1] - f.get(i - 1)[1], 0);
      }
    }
  }

  @Test
  public void windowIsCentredOnThePlayheadAndClamped() throws Exception {
    int[] pos = next(() -> {
      s.song.pause();
      int[] r = new int[3];
      s.song.cue(2000);
      r[0] = s.player_samplepos();
      s.song.cue(0);
      r[1] = s.player_samplepos();
      s.song.cue(s.song.length());
      r[2] = s.player_samplepos();
      s.song.cue(10000);
      s.song.play();
      return r;
    });
    assertArrayEquals(new int[] { 80008, 0, 40 * 44100 - 16384 }, pos);
  }

  @Test
  public void pulsesFollowBeatsAndBass() throws Exception {
    next(() -> { s.song.cue(0); s.beats.clear(); s.centreMax = s.buttonMax = s.buttonBelowCap = 0; return null; });
    while (next(() -> s.song.position()) < 4000);
    List<Float> beats = next(() -> new ArrayList<Float>(s.beats));
    float[] max = next(() -> new float[] { s.centreMax, s.buttonMax, s.buttonBelowCap });
    // a hit sets the fade to 5 (20*5*5 = 500 px), and both callers take 0.95 off it a frame
    assertTrue(beats.toString(), Collections.indexOfSubList(beats, Arrays.asList(500f, 475f)) >= 0);
    // the bass pulses on the tone reach the 800 px cap, so the average is over 800/60 > 13.125
    assertEquals(800, max[0], 0);
    // while the tone fades in, the button pulses pass through the sizes below the 68 px cap
    assertEquals(68, max[1], 0);
    assertTrue(max[2] > 0);
  }

  @Test
  public void barsAverageFourBandsAPixel() throws Exception {
    playFrom(10000);
    List<float[]> bars = next(() -> new ArrayList<float[]>(s.bars));
    assertEquals(2 * 735, bars.size());
    for (int i = 0; i < bars.size(); i++) {
      float[] l = bars.get(i);
      assertArrayEquals(new float[] { 261, 192 + i / 2, 192 + i / 2 }, new float[] { l[2], l[1], l[3] }, 0);
      assertTrue(Math.abs(l[0] - 261) <= 120);
    }
    // the 200 Hz tone is band 74: row 18 on the left (bands 72-75), row 74 on the right
    assertEquals(141, bars.get(2 * 18)[0], 0);
    assertEquals(261, bars.get(2 * 74)[0], 10);
    assertEquals(381, bars.get(2 * 74 + 1)[0], 0);
  }

  @Test
  public void scopeDrawsBothChannels() throws Exception {
    playFrom(10000);
    List<float[]> scope = next(() -> new ArrayList<float[]>(s.scope));
    assertEquals(2 * 1023, scope.size());
    float[] min = { 9999, 9999 }, max = { 0, 0 };
    for (int i = 0; i < scope.size(); i++) {
      float[] l = scope.get(i);
      assertTrue(l[1] >= 157 && l[3] <= 857);
      min[i % 2] = Math.min(min[i % 2], l[0]);
      max[i % 2] = Math.max(max[i % 2], l[0]);
    }
    // the left trace about x = 1632, the right 60 px further, both moving with the sound
    for (int c = 0; c < 2; c++) {
      assertTrue(min[c] >= 1582 + 60 * c && max[c] <= 1682 + 60 * c);
      assertTrue(max[c] - min[c] > 1);
    }
  }

  @Test
  public void setwindowChangesTheAnalysis() throws Exception {
    playFrom(10000);
    Object[] setup = next(() -> { Object[] o = { s.fft, s.ding }; s.setwindow(1024); return o; });
    try {
      Object[] r = next(() -> new Object[] { s.fft.specSize(), s.fft.getBand(5), new ArrayList<float[]>(s.bars) });
      assertEquals(513, r[0]);
      // the spectrum is there only if analyze() gave the FFT 1024 samples
      assertTrue((Float) r[1] > 0.5f);
      // 1920/513 = 3 pixels a band: each band fills three rows, the tone's band 5 rows 15-17
      List<?> bars = (List<?>) r[2];
      for (int i = 0; i < 735; i++) {
        assertEquals(((float[]) bars.get(2 * (i - i % 3)))[0], ((float[]) bars.get(2 * i))[0], 0);
      }
      assertTrue(((float[]) bars.get(2 * 15))[0] < 241);
    } finally {
      next(() -> { s.windowsize = 16384; s.fft = (FFT) setup[0]; s.ding = (BeatDetect) setup[1]; return null; });
    }
  }
}
