// Stand-in for the game SDK's entity.EmojiChat: one emoji of the in-game emoji panel. Type 1 shows
// the drawable, any other type shows the chat() text; description() is what goes over the chat
// channel.
package com.selrivio.sdk.entity;

public class EmojiChat {
    private final int id;
    private final int type;
    private final int drawable;
    private final String chat;
    private final String description;

    public EmojiChat(int id, int type, int drawable, String chat, String description) {
        this.id = id;
        this.type = type;
        this.drawable = drawable;
        this.chat = chat;
        this.description = description;
    }

    public int id() {
        return id;
    }

    public int type() {
        return type;
    }

    public int drawable() {
        return drawable;
    }

    public String chat() {
        return chat;
    }

    public String description() {
        return description;
    }
}
