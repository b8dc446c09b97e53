package uhuh.ugc.shark.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uhuh.ugc.shark.command.ScriptTask;
import uhuh.ugc.shark.command.ThumbnailTask;
import uhuh.ugc.shark.command.TranscodeTask;
import uhuh.ugc.shark.exec.model.VideoInfo;
import uhuh.ugc.shark.task.Result;

/** The edit queue runs the real ffmpeg on a clip made here with lavfi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEditQueueTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private RequestQueue queue;
    private File input;

    @Before
    public void setUp() throws Exception {
        input = new File(tmp.getRoot(), "in.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "3", "-pix_fmt", "yuv420p", input.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        queue = RequestQueueFactory.createQueue(RuntimeEnvironment.getApplication());
        queue.start();
    }

    private <T> Result.ResultCallback<T> collect() {
        return value -> results.add(value == null ? "null" : value);
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 3000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, results.size());
    }

    @Test
    public void transcodesAndExtractsThumbnails() throws Exception {
        File out = new File(tmp.getRoot(), "out.mp4");
        File thumbs = tmp.newFolder("thumbs");
        TranscodeTask transcode = new TranscodeTask.TranscodeTaskBuilder().setInputPath(input.getPath())
                .setOutputPath(out.getPath()).setSize("160x120").setBitrate("200k").build();
        transcode.setResultCallback(collect());
        ThumbnailTask thumbnails = new ThumbnailTask.ThumbnailTaskBuilder().setInputPath(out.getPath())
                .setOutputDir(thumbs.getPath()).setSize("54x96").setFrameRate(1).build();
        thumbnails.setResultCallback(collect());
        queue.add(transcode);
        queue.add(thumbnails);
        await(2);

        assertEquals("success", results.get(0));
        VideoInfo info = (VideoInfo) results.get(1);
        assertEquals(160, info.width);
        assertEquals(120, info.height);
        assertEquals(3000, info.duration);
        assertTrue(new File(thumbs, "thumb0000001.jpeg").length() > 0);
    }

    @Test
    public void failedCommandDeliversNullAndWritesNothing() throws Exception {
        File out = new File(tmp.getRoot(), "out.mp4");
        TranscodeTask task = new TranscodeTask.TranscodeTaskBuilder().setInputPath(new File(tmp.getRoot(), "none.mp4").getPath())
                .setOutputPath(out.getPath()).build();
        task.setResultCallback(collect());
        queue.add(task);
        await(1);
        assertEquals("null", results.get(0));
        assertTrue(!out.exists());
    }

    @Test
    public void runsTasksInOrderAndAnEqualCommandOnce() throws Exception {
        File log = new File(tmp.getRoot(), "log");
        String[] names = {"a", "b", "a", "c"};
        for (String name : names) {
            File script = new File(tmp.getRoot(), name + ".sh");
            Files.write(script.toPath(), ("echo " + name + " >> " + log + "\n").getBytes(StandardCharsets.UTF_8));
            ScriptTask task = new ScriptTask.ScriptTaskBuilder().setScriptPath(script.getPath()).build();
            task.setResultCallback(collect());
            queue.add(task);
        }
        await(3);
        assertEquals("a\nb\nc\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEqualCommandRunsAgainOnceTheFirstIsDone() throws Exception {
        File log = new File(tmp.getRoot(), "log");
        File script = new File(tmp.getRoot(), "a.sh");
        Files.write(script.toPath(), ("echo a >> " + log + "\n").getBytes(StandardCharsets.UTF_8));
        for (int i = 1; i <= 2; i++) {
            ScriptTask task = new ScriptTask.ScriptTaskBuilder().setScriptPath(script.getPath()).build();
            task.setResultCallback(collect());
            queue.add(task);
            await(i);
        }
        assertEquals("a\na\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void progressPastAMinuteCountsTheMinuteAndHundredths() throws Exception {
        File clip = new File(tmp.getRoot(), "long.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "60.5", "-pix_fmt", "yuv420p", clip.getPath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        TranscodeTask transcode = new TranscodeTask.TranscodeTaskBuilder().setInputPath(clip.getPath())
                .setOutputPath(new File(tmp.getRoot(), "out.mp4").getPath()).build();
        transcode.setResultCallback(collect());
        transcode.setListener(progress::add);
        queue.add(transcode);
        await(1);
        // the last line reads "time=00:01:00.40" (or .50, the clip's end)
        assertEquals(60450, progress.get(progress.size() - 1), 50);
    }

    @Test
    public void aTaskCancelledBeforeItRunsGetsOnlyTheCancellation() throws Exception {
        File log = new File(tmp.getRoot(), "log");
        for (String name : new String[]{"a", "b"}) {
            File script = new File(tmp.getRoot(), name + ".sh");
            Files.write(script.toPath(), ("echo " + name + " >> " + log + "\n").getBytes(StandardCharsets.UTF_8));
            ScriptTask task = new ScriptTask.ScriptTaskBuilder().setScriptPath(script.getPath()).build();
            task.setResultCallback(collect());
            if (name.equals("a")) {
                task.cancel();
            }
            queue.add(task);
        }
        await(2);
        assertEquals("null", results.get(0));
        assertEquals("b\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aStoppedQueueEndsItsThread() throws Exception {
        Field field = RequestQueue.class.getDeclaredField("dispatcher");
        field.setAccessible(true);
        Thread dispatcher = (Thread) field.get(queue);
        queue.stop();
        dispatcher.join(5000);
        assertTrue(!dispatcher.isAlive());
    }
}
