package uhuh.ugc.shark.command;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandBuildTest {
    @Test
    public void transcodeLeavesOutSizeAndBitrateWhenUnset() {
        String cmd = new TranscodeTask.TranscodeTaskBuilder().setInputPath("in.mp4").setOutputPath("out.mp4").build().buildCommand();
        assertEquals("ffmpeg -i in.mp4 -codec copy -vcodec libx264 -profile:v baseline -preset ultrafast"
                + " -x264opts keyint=16:min-keyint=16 out.mp4", cmd);
    }

    @Test
    public void padPlacesTheVideoInTheGivenFrame() {
        String cmd = new PadTask.PadTaskBuilder().setInputPath("in.mp4").setOutputPath("out.mp4")
                .setPadding(new int[]{720, 1280, 0, 140}).setBitrate("2M").build().buildCommand();
        assertEquals("ffmpeg -i in.mp4 -codec copy -vcodec libx264 -profile:v baseline -preset ultrafast"
                + " -b:v 2M -b:a 69k -vf pad=720:1280:0:140 out.mp4", cmd);
    }
}
