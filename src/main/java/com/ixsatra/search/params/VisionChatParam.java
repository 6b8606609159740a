/*
 * Serializable request body for an image question chat. createParams builds a ready instance from
 * a base64 image, and the plain getters and setters expose its four fields for later changes or
 * serialization.
 */
package com.ixsatra.search.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisionChatParam implements Serializable {
    ExtractObj extract;
    String key;
    List<MessageObj> message;
    int stream;

    /**
     * Builds a request with exactly one MessageObj, whose item list holds one "image_url" item
     * carrying base64Img unchanged; nothing in this method checks or re-encodes the string, and a
     * null passes straight through.
     */
    public static VisionChatParam createParams(String base64Img) {
        VisionChatParam visionChatParam = new VisionChatParam();
        // stream is set to 1 and extract is built with 1; both can be changed afterwards through
        // the setters.
        visionChatParam.stream = 1;
        visionChatParam.key = "YOUR_MODEL_ENDPOINT_ID";
        List<MessageObj> messageList = new ArrayList<>();
        MessageListItem messageListItem = new MessageListItem("image_url", base64Img);
        MessageObj messageObj = new MessageObj();
        messageObj.setAssistant("");
        messageObj.setUser("解析这道题，给出答案");
        List<MessageListItem> itemList = new ArrayList<>();
        itemList.add(messageListItem);
        messageObj.setList(itemList);
        messageList.add(messageObj);
        visionChatParam.message = messageList;
        visionChatParam.extract = new ExtractObj(1);
        return visionChatParam;
    }

    public ExtractObj getExtract() {
        return this.extract;
    }

    public String getKey() {
        return this.key;
    }

    public List<MessageObj> getMessage() {
        return this.message;
    }

    public int getStream() {
        return this.stream;
    }

    public void setExtract(ExtractObj extract) {
        this.extract = extract;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessage(List<MessageObj> message) {
        this.message = message;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }
}
