package com.fenvavia.mitvrd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the stub server for each test, points the app at it, and runs the app's tasks on demand. */
public abstract class ServerTest {
	protected MediaServer server;
	protected final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void startServer() throws Exception {
		server = new MediaServer(new File("stubs"));
		System.setProperty("mitvrd.server", server.url());
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("mitvrd.server");
		executor.shutdownNow();
	}

	/** Loads the list, opens the channel at list row, then its recordings. */
	protected RecordingsViewActivity openRecordingsOf(String row) {
		Robolectric.setupActivity(ChannelListActivity.class);
		settle();
		Intent intent = new Intent().putExtra(ChannelDetailFragment.ARG_ITEM_ID, row);
		ChannelDetailActivity channel = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();
		channel.findViewById(R.id.recordings).performClick();
		RecordingsViewActivity recordings = Robolectric.buildActivity(RecordingsViewActivity.class,
				shadowOf(channel).getNextStartedActivity()).setup().get();
		settle();
		return recordings;
	}

	/** Runs the pending tasks, and those they start, with the main looper's work between them. */
	protected void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}
}
