/*
 * Hosts a two-player game over Bluetooth. onCreate sets up the managers, the fullscreen layout,
 * the background bitmap and the MultiPlayerGameView, then looks up the default adapter. onStart
 * either schedules a retry to enable Bluetooth or creates the BluetoothService and asks for
 * discoverability, and onActivityResult connects to a device picked in BluetoothDeviceActivity.
 * Outgoing data goes through sendTokenMessage (4 seed bytes plus a done byte) and sendIntList (4
 * bytes per int), both gated by isConnectionLost. Incoming bytes reach onTokenReceived and
 * onIntsReceived, which update the view's MultiPlayerGameSession. Game state round-trips through a
 * byte array in the instance-state bundle, and onDestroy tears down the view, pending handler
 * messages, service and background bitmap.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortara.core.ui.Navigator;
import com.dortara.core.ui.SoundPlayer;
import com.dortara.core.ui.ResourceLoader;
import com.dortara.freetactix.bluetooth.BluetoothService;
import com.dortara.freetactix.GameTypes.ConnectionState;
import com.dortara.freetactix.GameTypes.MessageType;
import com.dortara.game.GameSnapshot;
import com.dortara.game.MultiPlayerGameSession;
import com.dortara.game.GameSettings;
import com.dortara.game.IntSlots;
import com.dortara.game.Rotator;
import com.dortara.storage.BitPacker;
import com.dortara.storage.GameStorage;
import com.dortara.storage.FileGameStorage;
import com.dortara.ui.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiPlayerGameActivity extends Activity {
    /**
     * Builds a non-cancelable, untitled dialog, sets its text to prompt and wires its close button
     * to DialogActivityConfirmListener. Showing the dialog and any dismiss behaviour are left to
     * the caller.
     */
    private Dialog createMessageDialog(String prompt)
    {
        Dialog alert = new Dialog(this, 2131361990);
        alert.setCancelable(false);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(2130968617);

        ImageButton closeButton = (ImageButton) alert.findViewById(2131624166);
        TextView message = (TextView) alert.findViewById(2131624165);
        message.setText(prompt);

        closeButton.setOnClickListener(new DialogActivityConfirmListener(this, alert));
        return alert;
    }

    private void showErrorDialog(int messageResource)
    {
        // Resolves the string resource and attaches FinishOnDismissListener before showing, so
        // that listener runs when the dialog is dismissed.
        Dialog alert = createMessageDialog(getResources().getString(messageResource));
        alert.setOnDismissListener(new FinishOnDismissListener(this));
        alert.show();
    }

    private void setBackgroundBitmap(View target, int width, int height)
    {
        // Decodes the drawable resource through AppUtils.decodeSampledBitmap with the given width
        // and height, then installs it as the view's background through a BitmapDrawable.
        Bitmap background = AppUtils.decodeSampledBitmap(getResources(), 2130837591, width, height, -1);
        target.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
    }

    MultiPlayerGameView gameView;
    BluetoothAdapter bluetoothAdapter = null;
    BluetoothService bluetoothService = null;

    void sendTokenMessage(boolean playerDone)
    {
        // Sends at most once per turn. It returns early when the connection is lost or localDone
        // is already set. localDone is set only after write returns without throwing, so a failed
        // write leaves it false and a later call can try again.
        if (isConnectionLost() || gameView.gameSession.localDone)
            return;

        // Token layout: 4 seed bytes followed by the done flag.
        byte[] seedBits = BitPacker.intToBytes(gameView.gameSession.seed);
        byte[] message = new byte[5];

        try {
            System.arraycopy(seedBits, 0, message, 0, seedBits.length);
            // For example, playerDone true gives the bytes s0, s1, s2, s3, 1, where s0 to s3 come
            // from intToBytes(seed).
            message[4] = (byte)(playerDone ? 1 : 0);

            bluetoothService.write(message, MessageType.MESSAGE_TOKEN.ordinal());

            gameView.gameSession.localDone = true;
        } catch (Exception e) {
            // This error dialog has no dismiss listener, so the activity stays open after a failed
            // send.
            createMessageDialog(getResources().getString(2131230868)).show();
        }
    }

    final void onTokenReceived(byte[] message, int bytes)
    {
        // Only the first 4 bytes are read, as the remote seed; bytes and message[4] are not used
        // here.
        if (gameView == null || gameView.gameSession == null)
            return;

        byte[] seedBytes = new byte[4];
        System.arraycopy(message, 0, seedBytes, 0, seedBytes.length);
        int remoteSeed = BitPacker.bytesToInt(seedBytes);

        // The side with the lower seed waits. For example, local seed 10 against remote 42 sets
        // awaitingMove to true on this side, while the peer computes 42 < 10 and gets false. Equal
        // seeds give false on both sides.
        gameView.gameSession.awaitingMove = (gameView.gameSession.seed < remoteSeed);
        gameView.gameSession.localDone = true;
    }

    boolean isGameMessage(Message msg)
    {
        // Matches read messages whose arg1 is 5, the same length as the token built in
        // sendTokenMessage.
        return (msg.what == MessageType.MESSAGE_READ.ordinal() && msg.arg1 == 5);
    }

    final void onIntsReceived(byte[] message, int bytes)
    {
        // Rejects a null or empty array, a byte count that is zero, negative, past the array's
        // end, or not a multiple of 4.
        if (message == null || message.length == 0 || bytes > message.length || bytes <= 0 || bytes % 4 != 0)
            return;

        byte[] packet = new byte[4];
        // Each 4-byte group becomes one int, in order. For example, bytes = 12 yields three ints
        // read from offsets 0, 4 and 8.
        int moveCount = bytes / 4;
        List<Integer> moves = new ArrayList(moveCount);
        int cursor = 0;
        for (int i = 0; i < moveCount; i++) {
            System.arraycopy(message, cursor, packet, 0, packet.length);
            moves.add(BitPacker.bytesToInt(packet));
            cursor += 4;
        }

        getSoundPlayer().playSound(this, -1.0F, 2);
        gameView.gameSession.applyReceivedMove(moves);
    }

    private void initBluetooth()
    {
        // On a device with no adapter an error dialog is shown and bluetoothAdapter stays null,
        // which onStart checks before using it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showErrorDialog(2131230840);
        }
    }

    /**
     * Created lazily on first use and handed this activity's handler. The method is synchronized,
     * so concurrent callers get the same instance.
     */
    synchronized BluetoothService getBluetoothService()
    {
        if (bluetoothService == null) {
            bluetoothService = new BluetoothService(this, handler);
        }
        return bluetoothService;
    }

    public void launchDeviceList()
    {
        // The chosen device comes back through onActivityResult under REQUEST_CONNECT_DEVICE.
        Intent serverIntent = new Intent(this, BluetoothDeviceActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    // Returns true when nothing may be sent; shows the lost-connection dialog once.
    private boolean isConnectionLost()
    {
        // Defaults to lost. Only an everConnected session whose service is CONNECTED returns false.
        // dialogShown is never cleared here, so the dialog shows at most once per activity
        // instance.
        boolean lost = true;
        if (gameView != null
                && gameView.gameSession != null
                && bluetoothService != null
                && gameView.gameSession.everConnected) {
            if (bluetoothService.getState() != ConnectionState.CONNECTED) {
                if (!dialogShown) {
                    Dialog alert = createMessageDialog(getResources().getString(2131230879));
                    alert.setOnDismissListener(new GameDismissFinisher(this));
                    dialogShown = true;
                    alert.show();
                }
            } else {
                lost = false;
            }
        }
        return lost;
    }

    public void sendIntList(List<Integer> ints)
    {
        // A null or empty list sends nothing.
        if (isConnectionLost() || ints == null || ints.size() == 0)
            return;

        // Packs each int as 4 bytes in list order, so n ints produce 4n bytes, the format
        // onIntsReceived decodes. An IOException while packing drops the whole message.
        ByteArrayOutputStream all = new ByteArrayOutputStream(ints.size() * 4);
        try {
            for (Integer i : ints)
                all.write(BitPacker.intToBytes(i.intValue()));
        } catch (IOException e) {
            return;
        } finally {
            try {
                all.close();
            } catch (IOException e) {
            }
        }

        byte[] ba = all.toByteArray();
        try {
            // The bytes are written under the MESSAGE_WRITE type. Any exception from the write
            // shows a dialog without finishing the activity.
            bluetoothService.write(ba, MessageType.MESSAGE_WRITE.ordinal());
        } catch (Exception e) {
            createMessageDialog(getResources().getString(2131230867)).show();
        }
    }

    private Navigator navigator;
    private GameStorage storage;
    private boolean dialogShown;

    private void bindBackButton() {
        LinearLayout backButton = (LinearLayout) findViewById(2131624147);
        backButton.setOnClickListener(new GameBackPressListener(this));
    }

    /**
     * Nulling these fields lets a later initManagers call create fresh instances.
     */
    private void releaseManagers()
    {
        storage = null;
        navigator = null;
    }

    /**
     * Only decodes a new bitmap when there is no background, or when the background is a
     * BitmapDrawable whose bitmap is null or recycled. Calling it from both setupView and onResume
     * therefore leaves a live bitmap in place. A drawable of any other type is left unchanged.
     */
    private void setupBackground()
    {
        View backLayer = findViewById(2131624210);

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        Drawable current = backLayer.getBackground();
        if (current == null) {
            setBackgroundBitmap(backLayer, screenWidth, screenHeight);
        } else if (current instanceof BitmapDrawable) {
            Bitmap currentBitmap = ((BitmapDrawable)current).getBitmap();
            if (currentBitmap == null || currentBitmap.isRecycled())
                setBackgroundBitmap(backLayer, screenWidth, screenHeight);
        }
    }

    private void setupView()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The layout must be set before setupBackground and the view lookup, because both search
        // this content view.
        setContentView(2130968627);

        setupBackground();

        gameView = (MultiPlayerGameView) findViewById(2131624212);
    }

    private void initManagers()
    {
        if (navigator == null) {
            navigator = new Navigator();
        }
        if (storage == null) {
            storage = new FileGameStorage();
        }
    }

    /**
     * The same handler is given to BluetoothService and MultiPlayerGameSession. onDestroy drops its pending
     * messages.
     */
    protected final Handler handler = new BluetoothMessageHandler(this);

    public DisplayMetrics getDisplayMetrics()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    /**
     * These codes tell apart the three results handled in onActivityResult.
     */
    static final int REQUEST_CONNECT_DEVICE = 1;
    static final int REQUEST_ENABLE_BT = 2;
    static final int REQUEST_DISCOVERABLE = 3;

    public void exitGame()
    {
        // Calls Activity's onBackPressed directly, which skips this class's override that would
        // route back presses to gameView.requestLeave.
        super.onBackPressed();
    }

    public ResourceLoader getResourceLoader()
    {
        return TactixApplication.getResourceLoader();
    }

    public GameStorage getStorage()
    {
        return storage;
    }

    public SoundPlayer getSoundPlayer()
    {
        return TactixApplication.getSoundPlayer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // Connecting relies on the adapter found in initBluetooth and on the address extra
                // set by BluetoothDeviceActivity.
                if (resultCode == RESULT_OK) {
                    String address = data.getExtras().getString(BluetoothDeviceActivity.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                    getBluetoothService().connect(device);
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_CANCELED)
                    showErrorDialog(2131230841);
                break;
            case REQUEST_DISCOVERABLE:
                if (resultCode == RESULT_CANCELED)
                    showErrorDialog(2131230841);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Without a game view, back behaves normally. Otherwise the view is asked to leave
        // instead.
        if (gameView == null) {
            super.onBackPressed();
            return;
        }
        gameView.requestLeave();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initManagers();

        navigator.applyFullscreen(this);
        navigator.enableHardwareAcceleration(this);

        setupView();
        bindBackButton();

        initBluetooth();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the view first, then drops pending messages of the seven listed types so none
        // is delivered after teardown; exceptions there are ignored.
        super.onDestroy();

        if (gameView != null) {
            gameView.destroy();
            gameView = null;
            AppUtils.forceGc(1);
        }

        try
        {
            if (handler != null) {
                handler.removeMessages(MessageType.MESSAGE_STATE_CHANGE.ordinal());
                handler.removeMessages(MessageType.MESSAGE_READ.ordinal());
                handler.removeMessages(MessageType.MESSAGE_WRITE.ordinal());
                handler.removeMessages(MessageType.MESSAGE_DEVICE_NAME.ordinal());
                handler.removeMessages(MessageType.MESSAGE_TOAST.ordinal());
                handler.removeMessages(MessageType.MESSAGE_TOKEN.ordinal());
                handler.removeMessages(MessageType.MESSAGE_NEW_GAME.ordinal());
            }
        } catch (Exception e2) {
        }

        try
        {
            if (bluetoothService != null) {
                // Stops the service and drops the reference; onResume restarts it only while this
                // field is non-null.
                bluetoothService.stop();
                bluetoothService = null;
                AppUtils.forceGc(1);
            }
        } catch (Exception e1) {
        }

        // Get a handle to the background and explicitly release its resources.
        View backLayer = findViewById(2131624210);
        // Recycle the leftover background.
        Drawable background = backLayer.getBackground();
        background.setCallback(null);

        if (background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap != null) {
                try
                {
                    bitmap.recycle();
                    System.gc();
                } catch (Exception e) {}
            }
        }
        backLayer.setBackgroundDrawable(null); // Kill background image.

        AppUtils.recycleView(backLayer);

        // Dropping the managers last lets initManagers rebuild them if it is ever called again.
        releaseManagers();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (gameView != null) {
            gameView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);

        // storage is needed for loadOptions, so initManagers runs before the options are read.
        byte[] multiPlayerState = inState.getByteArray("MultiPlayerGameState");
        initManagers();

        gameView = ((MultiPlayerGameView) findViewById(2131624212));
        GameSettings gameOptions = storage.loadOptions(this);
        if (multiPlayerState != null)
        {
            // The board is created with the stored board size before the saved bytes are parsed
            // into it.
            GameSnapshot gameState = (GameSnapshot) new GameSnapshot(gameOptions.getBoardSize()).parse(multiPlayerState);

            // The session gets the shared handler, the same one BluetoothService uses.
            gameView.gameSession = new MultiPlayerGameSession(gameState, gameOptions, handler);

            // Rebuilds the per-cell view state with one Rotator per cell. Each cell whose mark
            // equals 1 gets mode 1 and its index added to selectedCells. For example, marks
            // 0,1,0,1 give selectedCells [1, 3].
            gameView.cellStates = new Rotator[gameState.getCells().length];
            int[] gameMoves = gameState.getMarks();
            gameView.selectedCells = new ArrayList(5);
            gameView.pendingMoves = new IntSlots(5);

            int cellCount = gameView.cellStates.length;
            for(int i = 0; i < cellCount; i++) {
                gameView.cellStates[i] = new Rotator();
                if (gameMoves[i] == 1) {
                    gameView.cellStates[i].mode = 1;
                    gameView.selectedCells.add(Integer.valueOf(i));
                }
            }

            gameView.setGameMatchInformation();

            // A locked snapshot whose engine has no available moves is marked pendingResult, and
            // its selection paint is hidden with alpha 0 and fadeStage reset to 0.
            if (gameState.isLocked()) {
                if (gameView.gameSession.getEngine().countAvailable() == 0) {
                    gameView.gameSession.pendingResult = true;
                    gameView.selectionPaint.setAlpha(0);
                    gameView.fadeStage = 0;
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        setupBackground();

        if (gameView != null)
            gameView.resume();

        // A service that exists but reports NONE is started again on resume.
        if (bluetoothService != null && bluetoothService.getState() == ConnectionState.NONE)
            bluetoothService.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle inState)
    {
        super.onSaveInstanceState(inState);

        // Serializes the view's snapshot under the key onRestoreInstanceState reads. If toBytes
        // throws IOException the key is left absent, and restore then skips rebuilding.
        GameSnapshot gameState = gameView.getGameViewState();
        try
        {
            inState.putByteArray("MultiPlayerGameState", gameState.toBytes());
        } catch (IOException e) {}
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs only when there is an adapter and no session reports CONNECTED. When Bluetooth is
        // disabled, EnableBluetoothRetryRunnable is posted on the shared handler after 200 ms.
        if ((bluetoothAdapter != null) && (gameView == null || gameView.gameSession == null || gameView.gameSession.getState() != ConnectionState.CONNECTED)) {
            if (!bluetoothAdapter.isEnabled()) {
                handler.postDelayed(new EnableBluetoothRetryRunnable(this), 200L);
            } else {
                // Called to make sure the service exists; the returned instance is not used here.
                getBluetoothService();

                // Unless the adapter already reports itself discoverable, the user is asked to make
                // the device discoverable. The duration extra is in seconds, so 300 means five
                // minutes.
                if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                    startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE);
                }
            }
        }
    }
}
