package com.zalretor.gift.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A stored gift effect is used only while its MD5 matches; a damaged one is deleted so it is fetched again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftDownloadManagerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsAMatchingFileAndDeletesADamagedOne() throws Exception {
        File file = folder.newFile("5d41402abc4b2a76b9719d911017c592.svga");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        String dir = folder.getRoot().getPath() + File.separator;

        assertTrue(GiftDownloadManager.verifyFile(dir, file.getName(), "5D41402ABC4B2A76B9719D911017C592"));
        assertTrue(file.exists());

        Files.write(file.toPath(), "hellO".getBytes(StandardCharsets.UTF_8));
        assertFalse(GiftDownloadManager.verifyFile(dir, file.getName(), "5d41402abc4b2a76b9719d911017c592"));
        assertFalse(file.exists());
    }
}
