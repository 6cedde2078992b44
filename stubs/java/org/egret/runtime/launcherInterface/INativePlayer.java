package org.egret.runtime.launcherInterface;

/** Stand-in for the Egret engine's player interface: the game's message handler. */
public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
