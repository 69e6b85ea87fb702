package com.dralerix.diguo.template;

/**
 * Holds the game handler, the activity that hosts the game. It is null until the activity's
 * onCreate sets it.
 */
public class PubShareService {
    private static PubShareService sInstance;
    private GameBaseHandlerInterface mGameHandler;

    public static synchronized PubShareService getInstance() {
        if (sInstance == null) {
            sInstance = new PubShareService();
        }
        return sInstance;
    }

    public void setGameHandler(GameBaseHandlerInterface gameHandler) {
        mGameHandler = gameHandler;
    }

    public GameBaseHandlerInterface getGameHandler() {
        return mGameHandler;
    }
}
