/*
 * Plays MultiPlayerGameActivity under Robolectric, with the test acting as the remote phone.
 * hostConnect makes the shadow server socket accept a connection and returns the app's end of it.
 * The test feeds that socket's input stream and reads what the app wrote from its output sink. The
 * Bluetooth service reads and writes on its own threads, so each exchange goes through await,
 * which polls a condition while advancing the paused main looper, or through drain, which also
 * waits until the app has consumed the peer's bytes. The test host never draws, so helpers draw
 * the view onto an off-screen canvas to let its dialogs appear, and they find touch points by
 * reading the view's private layout fields by reflection.
 */
package com.dortara.freetactix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortara.freetactix.GameTypes.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The two-player game against a peer played by the test through Robolectric's Bluetooth sockets,
 * in the wire format of the game: a 5-byte token (seed, done flag), then moves as 4-byte cell
 * indices.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerGameTest {
    /**
     * The device the peer plays as; setUp names it "Peer", which is why the connection toasts read
     * "Connected to Peer".
     */
    private static final String PEER_ADDRESS = "00:11:22:33:44:55";

    private BluetoothAdapter adapter;
    /**
     * Every activity a test builds, kept so tearDown can end each one's lifecycle, including
     * activities opened mid-test such as the device list.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Starts every test with Bluetooth on and already discoverable, so open() leads straight to
     * listening; tests that need another start change the shadow before opening.
     */
    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        shadowOf(adapter.getRemoteDevice(PEER_ADDRESS)).setName("Peer");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Runs the lifecycle backwards in Android's order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void withoutAdapterTheMessageShowsAndTheScreenCloses() {
        // With no adapter the screen shows only the message dialog; closeMessage then checks that
        // closing it finishes the activity.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MultiPlayerGameActivity activity = open();
        assertEquals(activity.getString(R.string.bluetooth_not_available), messageText());
        closeMessage(activity);
    }

    @Test
    public void bluetoothOffAsksToEnableAndListensOnceOn() {
        shadowOf(adapter).setEnabled(false);
        MultiPlayerGameActivity activity = open();
        // The enable request is looked for only after the looper has run for 250 ms.
        idle(250);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Another 250 ms with Bluetooth still off must not start a second request.
        idle(250);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // No result is ever delivered for the request: turning the adapter on and advancing the
        // looper is enough for both the service and the view's session to reach LISTEN.
        shadowOf(adapter).setEnabled(true);
        idle(250);
        assertEquals(ConnectionState.LISTEN, activity.bluetoothService.getState());
        assertEquals(ConnectionState.LISTEN, activity.gameView.gameSession.getState());
    }

    @Test
    public void refusingToBeDiscoverableShowsTheMessageAndClosesTheScreen() {
        // Connectable but not discoverable, so the app asks to become discoverable; the cancelled
        // answer below leads to the bluetooth_required message.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        MultiPlayerGameActivity activity = open();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.bluetooth_required), messageText());
        closeMessage(activity);
    }

    @Test
    public void theHostListensAndAcceptsAConnectingPhone() throws Exception {
        MultiPlayerGameActivity activity = open();
        assertEquals(ConnectionState.LISTEN, activity.bluetoothService.getState());
        hostConnect(activity);
        assertEquals(ConnectionState.CONNECTED, activity.gameView.gameSession.getState());
        assertEquals("Connected to Peer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinPicksAFoundDeviceAndConnectsToIt() throws Exception {
        MultiPlayerGameActivity activity = open();
        // On the opening screen the leave button's rectangle starts the device list for a result.
        tap(activity.gameView, rect(activity.gameView, "leaveButtonRect"));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothDeviceActivity.class.getName(), request.intent.getComponent().getClassName());

        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(paired).setName("Paired");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        ActivityController<BluetoothDeviceActivity> list =
                Robolectric.buildActivity(BluetoothDeviceActivity.class, request.intent).setup();
        controllers.add(list);
        BluetoothDeviceActivity devices = list.get();
        // A row shows the device name, a newline, then the address.
        assertEquals("Paired\n00:11:22:33:44:66", rowText(devices, R.id.paired_devices, 0));

        devices.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice peer = adapter.getRemoteDevice(PEER_ADDRESS);
        // An unbonded device found by discovery goes to the new-devices list, which then holds
        // exactly that one row.
        shadowOf(peer).setBondState(BluetoothDevice.BOND_NONE);
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(0);
        ListView found = devices.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        // Picking the row finishes the list with RESULT_OK and an intent that receiveResult passes
        // back to the game below.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(devices.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        await("connected", () -> activity.bluetoothService.getState() == ConnectionState.CONNECTED);
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The 5-byte token in this socket's output sink shows that the app started the game over
        // the link it opened.
        receive(socket, 5);
        assertEquals("Connected to Peer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDeviceListSaysWhenNothingIsPairedOrFound() {
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        ActivityController<BluetoothDeviceActivity> list = Robolectric.buildActivity(BluetoothDeviceActivity.class).setup();
        controllers.add(list);
        BluetoothDeviceActivity devices = list.get();
        assertEquals(devices.getString(R.string.none_paired), rowText(devices, R.id.paired_devices, 0));
        devices.findViewById(R.id.button_scan).performClick();
        devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(0);
        assertEquals(devices.getString(R.string.none_found), rowText(devices, R.id.new_devices, 0));
        // Once discovery has finished, the title reads title_select_device.
        assertEquals(devices.getString(R.string.title_select_device), devices.getTitle().toString());
        // a placeholder row names no device: tapping it chooses nothing
        for (int listId : new int[] {R.id.paired_devices, R.id.new_devices}) {
            ListView rows = devices.findViewById(listId);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        }
        assertFalse(devices.isFinishing());
    }

    @Test
    public void theLargerSeedMovesFirstAndTheOtherWaits() throws Exception {
        MultiPlayerGameActivity first = open();
        BluetoothSocket socket = hostConnect(first);
        // The token is the app's seed as a big-endian int, then a done byte that is 0 at the start
        // of a game.
        byte[] token = receive(socket, 5);
        int seed = first.gameView.gameSession.seed;
        assertEquals(seed, ByteBuffer.wrap(token).getInt());
        assertEquals(0, token[4]);
        // The peer's seed is one below the app's, so the app's seed is the larger and the app
        // moves first. For example, if the app sends 42 and the peer answers 41, the app has the
        // turn.
        send(socket, token(seed - 1, 0));
        await("the app's turn", () -> !first.gameView.gameSession.awaitingMove);

        MultiPlayerGameActivity second = open();
        BluetoothSocket other = hostConnect(second);
        int secondSeed = ByteBuffer.wrap(receive(other, 5)).getInt();
        // Here the peer's seed is one above, so the app must wait.
        send(other, token(secondSeed + 1, 0));
        drain(other);
        assertTrue(second.gameView.gameSession.awaitingMove);
        tapCell(second.gameView, 0);
        // A tap while waiting for the peer selects nothing.
        assertTrue(second.gameView.selectedCells.isEmpty());
    }

    @Test
    public void aLegalRunIsAppliedSentAndPassesTheTurn() throws Exception {
        MultiPlayerGameActivity activity = open();
        BluetoothSocket socket = startGame(activity, true);
        // Cells 4, 5 and 6 are three neighbours in the second row (cell / 4 = 1), so they form a
        // legal run.
        move(activity.gameView, 4, 5, 6);
        // Each taken cell goes out as one 4-byte int, so three cells make 12 bytes, in the order
        // they were tapped.
        assertArrayEquals(ints(4, 5, 6), receive(socket, 12));
        int[] cells = activity.gameView.gameSession.getCells();
        assertEquals(0, cells[4] + cells[5] + cells[6]);
        // 16 cells less the three just taken leaves 13.
        assertEquals(13, activity.gameView.gameSession.getEngine().countAvailable());
        assertTrue(activity.gameView.gameSession.awaitingMove);
    }

    @Test
    public void anIllegalSelectionShowsTheMatchingText() throws Exception {
        MultiPlayerGameActivity activity = open();
        startGame(activity, true);
        MultiPlayerGameView view = activity.gameView;
        tapSubmit(view);
        assertEquals(activity.getString(R.string.selection_empty), infoText(view));
        // Cells 0 and 5 lie on a diagonal, which is not one row or column.
        tapCell(view, 0);
        tapCell(view, 5);
        tapSubmit(view);
        assertEquals(activity.getString(R.string.selection_invalid), infoText(view));
        // Tapping 5 a second time takes it out of the selection, leaving cells 0 and 2. They share
        // a row but have cell 1 between them, and this gives the selection_summary text instead.
        tapCell(view, 5);
        tapCell(view, 2);
        tapSubmit(view);
        assertEquals(activity.getString(R.string.selection_summary), infoText(view));
        // No rejected selection took a cell, so all 16 are still there.
        assertEquals(16, view.gameSession.getEngine().countAvailable());
    }

    @Test
    public void aReceivedMoveIsAppliedShownAndItIsThisPlayersTurn() throws Exception {
        MultiPlayerGameActivity activity = open();
        BluetoothSocket socket = startGame(activity, false);
        // Cells 1, 5 and 9 are the top three of the second column.
        send(socket, ints(1, 5, 9));
        MultiPlayerGameView view = activity.gameView;
        await("the move applied", () -> view.gameSession.getEngine().countAvailable() == 13);
        // history holds the peer's last cells, in the order sent, until the view has drawn enough
        // frames; after 30 frames it is empty.
        assertEquals(List.of(1, 5, 9), view.gameSession.history);
        assertFalse(view.gameSession.awaitingMove);
        draw(view, 30);
        assertTrue(view.gameSession.history.isEmpty());
        move(view, 0);
        assertArrayEquals(ints(0), receive(socket, 4));
    }

    @Test
    public void aWholeGameEndsWithTheResultAndOkStartsANewGame() throws Exception {
        MultiPlayerGameActivity activity = open();
        BluetoothSocket socket = startGame(activity, true);
        MultiPlayerGameView view = activity.gameView;
        // The app takes rows 0 and 2 and the peer rows 1 and 3. The peer therefore takes cell 15,
        // the last one, and loses.
        move(view, 0, 1, 2, 3);
        receive(socket, 16);
        peerMove(view, socket, 4, 5, 6, 7);
        move(view, 8, 9, 10, 11);
        receive(socket, 16);
        peerMove(view, socket, 12, 13, 14, 15);
        Dialog result = resultDialog(view);
        assertEquals("You won!\nPlay again?", ((TextView) result.findViewById(R.id.hint_text)).getText().toString());

        // The peer said yes first: its token waits until this player answers.
        send(socket, token(-1, 1));
        // drain makes sure the app has read and held the peer's yes before the player taps replay.
        drain(socket);
        result.findViewById(R.id.hint_replay_icon).performClick();
        byte[] token = receive(socket, 5);
        // The app answers with its own seed and a done byte of 1, and the board is full again with
        // 16 cells.
        assertEquals(view.gameSession.seed, ByteBuffer.wrap(token).getInt());
        assertEquals(1, token[4]);
        assertEquals(16, view.gameSession.getEngine().countAvailable());
        await("the app's turn", () -> !view.gameSession.awaitingMove);
        move(view, 0);
        assertArrayEquals(ints(0), receive(socket, 4));
    }

    @Test
    public void takingTheLastPieceLosesAndCancelLeaves() throws Exception {
        MultiPlayerGameActivity activity = open();
        BluetoothSocket socket = startGame(activity, true);
        MultiPlayerGameView view = activity.gameView;
        move(view, 0, 1, 2, 3);
        receive(socket, 16);
        peerMove(view, socket, 4, 5, 6, 7);
        move(view, 8, 9, 10, 11);
        receive(socket, 16);
        // The peer stops one short of the last row, so the app's only legal move is the last cell,
        // 15.
        peerMove(view, socket, 12, 13, 14);
        move(view, 15);
        Dialog result = resultDialog(view);
        assertEquals("You lost!\nPlay again?", ((TextView) result.findViewById(R.id.hint_text)).getText().toString());
        result.findViewById(R.id.hint_close_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLeaveDialogStaysOrLeaves() throws Exception {
        MultiPlayerGameActivity activity = open();
        startGame(activity, true);
        activity.findViewById(R.id.lay_back).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        // quitButton only dismisses the dialog and the game stays open; btn_no below is the choice
        // that finishes the activity.
        leave.findViewById(R.id.quitButton).performClick();
        assertFalse(leave.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.lay_back).performClick();
        leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.btn_no).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLostLinkShowsTheMessageAndClosesTheScreen() throws Exception {
        MultiPlayerGameActivity activity = open();
        BluetoothSocket socket = startGame(activity, true);
        // Closing the feeder ends the app's input stream, which the app reports as
        // connection_lost.
        shadowOf(socket).getInputStreamFeeder().close();
        await("the message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.finished_ok_text) != null;
        });
        assertEquals(activity.getString(R.string.connection_lost), messageText());
        closeMessage(activity);
    }

    // --- the peer and the screen

    private MultiPlayerGameActivity open() {
        // setup() runs create, start and resume; idle(0) then runs what those steps posted, such
        // as the start of listening.
        ActivityController<MultiPlayerGameActivity> controller = Robolectric.buildActivity(MultiPlayerGameActivity.class).setup();
        controllers.add(controller);
        idle(0);
        return controller.get();
    }

    /** Connects the peer to the listening app and waits for the app's token. */
    private BluetoothSocket hostConnect(MultiPlayerGameActivity activity) throws Exception {
        // The accept thread and its server socket are private to the service, so they are reached
        // by reflection.
        Object acceptThread = field(activity.bluetoothService, "acceptThread");
        BluetoothServerSocket server = (BluetoothServerSocket) field(acceptThread, "serverSocket");
        // deviceConnected makes the shadow server accept the peer and returns the app's end of the
        // link. The test feeds that end's input and reads its output.
        BluetoothSocket socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice(PEER_ADDRESS));
        // Returns as soon as the service reports CONNECTED; reading the app's token is left to the
        // caller.
        await("connected", () -> activity.bluetoothService.getState() == ConnectionState.CONNECTED);
        return socket;
    }

    /** Connects and exchanges tokens so that the app moves first, or waits. */
    private BluetoothSocket startGame(MultiPlayerGameActivity activity, boolean appFirst) throws Exception {
        BluetoothSocket socket = hostConnect(activity);
        int seed = ByteBuffer.wrap(receive(socket, 5)).getInt();
        // One below the app's seed gives the app the first move, and one above makes it wait.
        send(socket, token(appFirst ? seed - 1 : seed + 1, 0));
        // drain lets the app read the token and settle whose turn it is before the assertion.
        drain(socket);
        assertEquals(!appFirst, activity.gameView.gameSession.awaitingMove);
        return socket;
    }

    private void peerMove(MultiPlayerGameView view, BluetoothSocket socket, int... cells) throws Exception {
        // The target count is taken before sending: from 16 cells, a 4-cell move makes the test
        // wait for 12.
        int left = view.gameSession.getEngine().countAvailable() - cells.length;
        send(socket, ints(cells));
        await("the peer's move", () -> view.gameSession.getEngine().countAvailable() == left);
        // Drawing lets the view finish showing the peer's move before the test goes on.
        draw(view, 30);
    }

    private void move(MultiPlayerGameView view, int... cells) throws Exception {
        for (int cell : cells) {
            tapCell(view, cell);
        }
        // Taps are not checked here; submitting runs the view's own check and then the send.
        tapSubmit(view);
        idle(0);
        draw(view, 30);
    }

    private static byte[] token(int seed, int done) {
        // ByteBuffer writes big-endian, so token(41, 0) is 00 00 00 29 followed by 00, the layout
        // the app's token is checked against above.
        return ByteBuffer.allocate(5).putInt(seed).put((byte) done).array();
    }

    /**
     * Each value takes four big-endian bytes, so ints(4, 5, 6) is 12 bytes, matching how the app
     * sends a move.
     */
    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static void send(BluetoothSocket socket, byte[] bytes) throws Exception {
        // Bytes written to the feeder become the app's input; flush makes them readable right
        // away.
        shadowOf(socket).getInputStreamFeeder().write(bytes);
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    /** Waits until the app has read what the peer sent and has handled it. */
    private void drain(BluetoothSocket socket) throws Exception {
        // in is the app's own input stream, so available() dropping to 0 means the app's reader
        // thread has taken the bytes.
        InputStream in = socket.getInputStream();
        await("the app to read", () -> {
            try {
                return in.available() == 0;
            } catch (Exception e) {
                // A failing available() counts as drained, as on a stream that has already been
                // closed.
                return true;
            }
        });
        // Bytes read are not yet bytes handled. Five rounds of a 20 ms real sleep and 250 ms of
        // looper time let the reader thread post its result and the main thread run it.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            idle(250);
        }
    }

    private byte[] receive(BluetoothSocket socket, int count) throws Exception {
        // The sink collects what the app wrote; a failing available() counts as not ready yet.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        await(count + " bytes from the app", () -> {
            try {
                return sink.available() >= count;
            } catch (Exception e) {
                return false;
            }
        });
        byte[] bytes = new byte[count];
        // Only count bytes are read, so anything the app wrote after them stays for the next
        // receive.
        assertEquals(count, sink.read(bytes));
        return bytes;
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that comes due;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(String what, BooleanSupplier condition) throws Exception {
        // The deadline is in real time, 10 seconds, because the awaited work runs on real threads.
        // Each round sleeps 5 ms for those threads and gives the looper 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
            idle(10);
        }
        // What a service thread posted before the condition held is handled too.
        idle(0);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the named field must
        // be declared there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Rect rect(MultiPlayerGameView view, String name) throws Exception {
        return (Rect) field(view, name);
    }

    private static void tap(View view, Rect target) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is dispatched, with no matching up, and the tests rely on the view
        // acting on it.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, target.exactCenterX(), target.exactCenterY(), 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    private static void tapCell(MultiPlayerGameView view, int cell) throws Exception {
        // Cells are numbered row by row on a 4-wide grid. For cell 6 that is column 6 % 4 = 2 and
        // row 6 / 4 = 1, so x = boardStartX + 2 * stepX + size / 2, the centre of that cell.
        int size = (Integer) field(view, "cellSize");
        float stepX = size + (Float) field(view, "cellSpacingX");
        float stepY = size + (Float) field(view, "cellSpacingY");
        int x = (int) ((Integer) field(view, "boardStartX") + (cell % 4) * stepX + size / 2);
        int y = (int) ((Integer) field(view, "boardStartY") + (cell / 4) * stepY + size / 2);
        // A zero-size rectangle at the point, so tap's centre is that point.
        tap(view, new Rect(x, y, x, y));
    }

    private static void tapSubmit(MultiPlayerGameView view) throws Exception {
        tap(view, rect(view, "submitButtonRect"));
    }

    /** Draws the view as the screen would, since the test host never calls onDraw. */
    private static void draw(MultiPlayerGameView view, int frames) {
        // Every frame is drawn onto the same off-screen bitmap, and only the view's side effects
        // matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            view.draw(canvas);
        }
    }

    /** Draws until the info dialog shows, returns its text and closes it. */
    private static String infoText(MultiPlayerGameView view) throws Exception {
        // The dialog that was latest before is remembered so that an older dialog still open is
        // not taken as the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        await("the info dialog", () -> {
            // A frame is drawn on each poll because the view brings up its dialogs while drawing.
            draw(view, 1);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing();
        });
        Dialog info = ShadowDialog.getLatestDialog();
        String text = ((TextView) info.findViewById(R.id.finished_ok_text)).getText().toString();
        info.findViewById(R.id.finished_ok_stop_icon).performClick();
        idle(0);
        return text;
    }

    private static Dialog resultDialog(MultiPlayerGameView view) throws Exception {
        await("the result dialog", () -> {
            draw(view, 1);
            Dialog d = ShadowDialog.getLatestDialog();
            // The result dialog is recognised by its hint_text view; the message and info dialogs
            // are read through finished_ok_text instead.
            return d != null && d.isShowing() && d.findViewById(R.id.hint_text) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String messageText() {
        Dialog message = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is the one showing now.
        assertTrue(message.isShowing());
        return ((TextView) message.findViewById(R.id.finished_ok_text)).getText().toString();
    }

    private static void closeMessage(Activity activity) {
        // Checks both sides: the activity is not finishing before the stop icon is clicked, and is
        // finishing after it.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.finished_ok_stop_icon).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    private static String rowText(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Reads the adapter's item, not the drawn row, so placeholder rows such as none_paired
        // compare as their plain text.
        return list.getAdapter().getItem(position).toString();
    }
}
