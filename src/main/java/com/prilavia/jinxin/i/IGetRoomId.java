/*
 * A single int getter; the interface keeps no room state itself.
 */
package com.prilavia.jinxin.i;

/**
 * Implemented by the room screens; their fragments ask them for the current room id.
 */
public interface IGetRoomId {

	int getRoomId();
}
