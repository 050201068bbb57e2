/*
 * Describes an event by kind, code, description and string properties. It can be created directly
 * with a kind, or through EventMessageBuilder. The builder wraps one instance made with the
 * private constructor and fills its public fields.
 */
package com.dl.core.biz.event.message;

import com.dl.core.model.EventKind;

import java.util.Map;

/**
 * <p>
 * Description:消息
 * <p>
 */
public class EventMessage {


    public EventKind getEventType() {
        return eventType;
    }

    public void setEventType(EventKind eventType) {
        this.eventType = eventType;
    }

    /**
     * 事件ID
     */
    public String code;

    /**
     * 事件自定义描述
     */
    public String description;

    /**
     * 事件用到的自定义参数
     */
    public Map<String, String> properties;

    /**
     * 事件的类型
     */
    protected EventKind eventType;


    private EventMessage() {
    }

    public EventMessage(EventKind eventType) {
        this.eventType = eventType;
    }

    public static class EventMessageBuilder {
        /**
         * Every build call returns this same instance, so builder calls made after build still
         * change the message already handed out.
         */
        private EventMessage message;

        public EventMessageBuilder() {
            message = new EventMessage();
        }


        public EventMessage build() {
            return message;
        }

        /**
         * Stores the number as text through string concatenation, e.g. 404 becomes "404" and a
         * null Integer becomes "null".
         */
        public EventMessageBuilder code(Integer code) {
            message.code = code + "";
            return this;
        }


        public EventMessageBuilder description(String description) {
            message.description = description;
            return this;
        }

        public EventMessageBuilder eventType(EventKind eventType) {
            message.eventType = eventType;
            return this;
        }

        public EventMessageBuilder properties(Map<String, String> properties) {
            message.properties = properties;
            return this;
        }

        public EventMessageBuilder code(String code) {
            message.code = code;
            return this;
        }
    }


}
