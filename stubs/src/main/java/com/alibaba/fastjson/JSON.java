/*
 * Stand-in for the fastjson library's com.alibaba.fastjson.JSON (outside code, not served here):
 * only the members the project calls. Parsing, bean binding and writing are handed on to Jackson.
 */
package com.alibaba.fastjson;

import android.os.Bundle;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.POJONode;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;
import com.fasterxml.jackson.databind.ser.std.BeanSerializerBase;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;

import java.lang.reflect.Type;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class JSON {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
            .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
            .configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true)
            .registerModule(new SimpleModule()
                    // nested objects and arrays are JSONObject / JSONArray, as in fastjson
                    .addDeserializer(Object.class, new JsonDeserializer<Object>() {
                        @Override
                        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                            return p.currentToken() == JsonToken.VALUE_EMBEDDED_OBJECT ? p.getEmbeddedObject() : fromNode(ctxt.readTree(p));
                        }
                    })
                    // an object held in a JSONObject goes to a field of an interface type it implements as it is (toJavaObject)
                    .setDeserializerModifier(new BeanDeserializerModifier() {
                        @Override
                        public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                            return beanDesc.getType().isAbstract() ? new HeldOrRead(deserializer, beanDesc.getBeanClass()) : deserializer;
                        }
                    })
                    // an object or array met again inside itself is written as a reference, as fastjson does
                    .addSerializer(JSONObject.class, new JsonSerializer<JSONObject>() {
                        @Override
                        public void serialize(JSONObject value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                            if (enter(value, gen)) {
                                try {
                                    gen.writeStartObject();
                                    for (Map.Entry<String, Object> entry : value.entrySet()) {
                                        provider.defaultSerializeField(String.valueOf(entry.getKey()), entry.getValue(), gen);
                                    }
                                    gen.writeEndObject();
                                } finally {
                                    WRITING.get().remove(value);
                                }
                            }
                        }
                    })
                    .addSerializer(JSONArray.class, new JsonSerializer<JSONArray>() {
                        @Override
                        public void serialize(JSONArray value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                            if (enter(value, gen)) {
                                try {
                                    gen.writeStartArray();
                                    for (Object item : value) {
                                        provider.defaultSerializeValue(item, gen);
                                    }
                                    gen.writeEndArray();
                                } finally {
                                    WRITING.get().remove(value);
                                }
                            }
                        }
                    })
                    // a Bundle in a JSONObject is handed on as it is when the object becomes a bean (toJavaObject)
                    .addSerializer(Bundle.class, new JsonSerializer<Bundle>() {
                        @Override
                        public void serialize(Bundle value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                            if (gen instanceof TokenBuffer) {
                                gen.writeEmbeddedObject(value);
                                return;
                            }
                            gen.writeStartObject();
                            for (String key : value.keySet()) {
                                provider.defaultSerializeField(key, value.get(key), gen);
                            }
                            gen.writeEndObject();
                        }
                    })
                    .addDeserializer(Bundle.class, new JsonDeserializer<Bundle>() {
                        @Override
                        public Bundle deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                            if (p.currentToken() == JsonToken.VALUE_EMBEDDED_OBJECT && p.getEmbeddedObject() instanceof Bundle) {
                                return (Bundle) p.getEmbeddedObject();
                            }
                            p.skipChildren();
                            return null;
                        }
                    }));

    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return fromNode(MAPPER.readTree(text));
        } catch (JsonProcessingException e) {
            // A failure comes as a JSONException with the Jackson parser's message and cause, so
            // its message text is not the one fastjson gives.
            throw new JSONException(e.getOriginalMessage(), e);
        }
    }

    public static JSONObject parseObject(String text) {
        Object parsed = parse(text);
        if (parsed == null || parsed instanceof JSONObject) {
            return (JSONObject) parsed;
        }
        throw new JSONException("can not cast to JSONObject: " + text);
    }

    /**
     * Features are ignored here, unlike in fastjson. The keys keep the text's order whether or not
     * OrderedField is passed, because every JSONObject in this stub is backed by a LinkedHashMap.
     */
    public static JSONObject parseObject(String text, Feature... features) {
        return parseObject(text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseObject(text, (Type) clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type, Feature... features) {
        return parseObject(text, type.getType());
    }

    public static <T> T parseObject(String text, Type type, Feature... features) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(text, MAPPER.getTypeFactory().constructType(type));
        } catch (JsonProcessingException e) {
            throw new JSONException(e.getOriginalMessage(), e);
        }
    }

    public static JSONArray parseArray(String text) {
        Object parsed = parse(text);
        if (parsed == null || parsed instanceof JSONArray) {
            return (JSONArray) parsed;
        }
        throw new JSONException("can not cast to JSONArray: " + text);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return parseObject(text, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    public static String toJSONString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new JSONException(e.getOriginalMessage(), e);
        }
    }

    /**
     * Features are ignored here, unlike in fastjson. DisableCircularReferenceDetect does not stop
     * the {"$ref":".."} output for nested JSONObject and JSONArray cycles. Map keys are always
     * written as quoted strings, with or without WriteNonStringKeyAsString, whereas fastjson by
     * default writes a non-string key such as 1 without quotes.
     */
    public static String toJSONString(Object object, SerializerFeature... features) {
        return toJSONString(object);
    }

    /**
     * Both the feature mask and the features are ignored, so the output is the same as
     * toJSONString(object).
     */
    public static String toJSONString(Object object, int defaultFeatures, SerializerFeature... features) {
        return toJSONString(object);
    }

    /** A bean, map or list as JSONObject / JSONArray; plain values as they are. */
    public static Object toJSON(Object javaObject) {
        if (javaObject == null || javaObject instanceof JSON || javaObject instanceof String
                || javaObject instanceof Number || javaObject instanceof Boolean || javaObject instanceof Character) {
            return javaObject;
        }
        return fromNode(MAPPER.valueToTree(javaObject));
    }

    public static <T> T toJavaObject(JSON json, Class<T> clazz) {
        return json == null ? null : cast(json, clazz);
    }

    public <T> T toJavaObject(Class<T> clazz) {
        return cast(this, clazz);
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    /** For cast: an object held inside a JSONObject/JSONArray goes to the bean as it is where the field's type takes it, as in fastjson. */
    private static final ObjectMapper CAST_MAPPER = MAPPER.copy().setSerializerFactory(MAPPER.getSerializerFactory()
            .withSerializerModifier(new BeanSerializerModifier() {
                @Override
                @SuppressWarnings("unchecked")
                public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription beanDesc, JsonSerializer<?> serializer) {
                    return serializer instanceof BeanSerializerBase ? new Held((JsonSerializer<Object>) serializer) : serializer;
                }
            }));

    /** Writes a nested bean as itself (an embedded object) into the buffer of a conversion. */
    private static final class Held extends JsonSerializer<Object> implements ResolvableSerializer, ContextualSerializer {
        private final JsonSerializer<Object> bean;

        Held(JsonSerializer<Object> bean) {
            this.bean = bean;
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            if (gen instanceof TokenBuffer && !gen.getOutputContext().inRoot()) {
                gen.writeEmbeddedObject(value);
            } else {
                bean.serialize(value, gen, provider);
            }
        }

        @Override
        public void resolve(SerializerProvider provider) throws JsonMappingException {
            if (bean instanceof ResolvableSerializer) {
                ((ResolvableSerializer) bean).resolve(provider);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public JsonSerializer<?> createContextual(SerializerProvider provider, BeanProperty property) throws JsonMappingException {
            JsonSerializer<?> contextual = bean instanceof ContextualSerializer ? ((ContextualSerializer) bean).createContextual(provider, property) : bean;
            return contextual == bean ? this : new Held((JsonSerializer<Object>) contextual);
        }
    }

    /** The objects and arrays being written on this thread. */
    private static final ThreadLocal<Map<Object, Boolean>> WRITING = new ThreadLocal<Map<Object, Boolean>>() {
        @Override
        protected Map<Object, Boolean> initialValue() {
            return new IdentityHashMap<>();
        }
    };

    /** False (and a {"$ref":".."} written) when the value is already being written. */
    private static boolean enter(Object value, JsonGenerator gen) throws IOException {
        if (WRITING.get().put(value, Boolean.TRUE) == null) {
            return true;
        }
        // Fastjson writes "@" for an object inside itself, ".." for a parent, and "$" or a path
        // for others, and it also replaces a repeated object that is not nested with a path
        // reference. This stub writes ".." for every cycle and tracks only JSONObject and
        // JSONArray. It writes a repeated object out in full again once its first copy has
        // finished.
        gen.writeStartObject();
        gen.writeStringField("$ref", "..");
        gen.writeEndObject();
        return false;
    }

    /** Takes an object held as itself (see Held) where it is of the type, else reads the value. */
    private static final class HeldOrRead extends DelegatingDeserializer {
        private final Class<?> type;

        HeldOrRead(JsonDeserializer<?> delegatee, Class<?> type) {
            super(delegatee);
            this.type = type;
        }

        @Override
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
            return new HeldOrRead(newDelegatee, type);
        }

        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            if (p.currentToken() == JsonToken.VALUE_EMBEDDED_OBJECT && type.isInstance(p.getEmbeddedObject())) {
                return p.getEmbeddedObject();
            }
            return super.deserialize(p, ctxt);
        }
    }

    static <T> T cast(Object value, Type type) {
        try {
            return CAST_MAPPER.convertValue(value, CAST_MAPPER.getTypeFactory().constructType(type));
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    static Object fromNode(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (node.isObject()) {
            JSONObject object = new JSONObject();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                object.put(field.getKey(), fromNode(field.getValue()));
            }
            return object;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray(node.size());
            for (JsonNode item : node) {
                array.add(fromNode(item));
            }
            return array;
        }
        if (node.isPojo()) {
            return ((POJONode) node).getPojo();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isIntegralNumber()) {
            return node.canConvertToInt() ? (Object) node.intValue()
                    : node.canConvertToLong() ? (Object) node.longValue() : node.bigIntegerValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        return node.asText();
    }
}
