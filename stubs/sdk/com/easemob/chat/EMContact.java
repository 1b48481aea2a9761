// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.chat;

/** Someone (or a group) one can chat with. */
public class EMContact {
}
