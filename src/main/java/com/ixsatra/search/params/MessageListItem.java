package com.ixsatra.search.params;

import java.io.Serializable;

/**
 * One attached item of a chat turn, e.g. type "image_url" with the image as content. Gson sends the
 * fields as they are named.
 */
public class MessageListItem implements Serializable {
    String type;
    String content;

    public MessageListItem(String type, String content) {
        this.type = type;
        this.content = content;
    }
}
