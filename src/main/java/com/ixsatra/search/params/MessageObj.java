/*
 * Serializable bean holding one chat message: an assistant text, a user text and a list of
 * MessageListItem entries. VisionChatParam.createParams fills it with an empty assistant text, a
 * fixed prompt and one image item.
 */
package com.ixsatra.search.params;

import java.io.Serializable;
import java.util.List;

public class MessageObj implements Serializable {
    String assistant;
    List<MessageListItem> list;
    String user;

    public String getAssistant() {
        return assistant;
    }

    public List<MessageListItem> getList() {
        return list;
    }

    public String getUser() {
        return user;
    }

    public void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    public void setList(List<MessageListItem> list) {
        this.list = list;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
