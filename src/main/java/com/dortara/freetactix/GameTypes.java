/*
 * Holds the enums whose ordinals serve as message codes between the Bluetooth threads and the
 * game.
 */
package com.dortara.freetactix;

/**
 * The enums shared by the two-player game, its Bluetooth service and its message handler. Only
 * their ordinals cross the Handler.
 */
public final class GameTypes {

	/**
	 * BluetoothService sends these ordinals in arg1 of its state-change messages, so reordering
	 * the constants changes what a receiver decodes.
	 */
	public enum ConnectionState { NONE, LISTEN, CONNECTING, CONNECTED }

	public enum PlayerSide { NONE, ME, OPPONENT }

	public enum MessageType { MESSAGE_STATE_CHANGE, MESSAGE_READ, MESSAGE_WRITE, MESSAGE_DEVICE_NAME, MESSAGE_TOAST, MESSAGE_TOKEN, MESSAGE_NEW_GAME }
}
