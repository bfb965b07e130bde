/*
 * Success gets the raw reply text; Error gets a code and a message.
 */
package velmetia.demo.bulesky.gameuser.interfaces;

/** The outcome of a game-server request. */
public interface IGameNetCallBack {
    void Success(String data);

    void Error(int code, String msg);
}
