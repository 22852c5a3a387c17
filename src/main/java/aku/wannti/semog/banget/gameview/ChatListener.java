/*
 * Its one callback, requestChatToggle, carries no data; the implementer decides what toggling
 * does.
 */
package aku.wannti.semog.banget.gameview;

/** Hears the HUD's chat button. */
public interface ChatListener {
    void requestChatToggle();
}
