/*
 * Builds Java values from the token stream of a JsonTokenReader by recursive descent, using the
 * requested class and reflection to fill fields and build arrays and lists. readValue dispatches
 * on the current token to readObject, to readArrayOrList with readList, or to readPrimitive. Each
 * of these consumes the tokens of one whole value, so the next token read belongs to the enclosing
 * container. Syntax problems are passed to the reader's fail method through failToken.
 */
package com.meituan.mars.android.collector.utils.Json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ReadOperator<T> {

   private JsonTokenReader reader;

    public ReadOperator(JsonTokenReader reader) {
        this.reader = reader;
    }

    /**
     * Every caller is still inside a value when it asks for a token, so reaching end of input here
     * is reported through failToken.
     */
    private Token nextToken(){
        Token token = reader.nextToken();
        if(token.type == Token.STREAM_END){
            failToken();
        }
        return token;
    }

    private Object readObject(Class type,Token token){
        if(token.type != Token.OBJECT_START){
            failToken();
        }
        Object object = Utils.newInstance(type);
        token = nextToken();
        if(token.type == Token.OBJECT_END){
            return object;
        }
        for(;;){
            String fieldName;
            if(token.type == Token.STRING){
                fieldName = token.value;
            }else{
                fieldName = null;
                failToken();
            }
            token = nextToken();
            if(token.type != Token.COLON){
                failToken();
            }
            if(fieldName == null){
                failToken();
                return null;
            }
            // Keys are matched against the Java field names declared by the class and its
            // superclasses, and a subclass field hides a superclass field of the same name. A key
            // with no matching field has its whole value consumed and dropped by skipValue.
            Field field = findField(object,fieldName);
            if(field == null){
                skipValue();
            }else{
                field.setAccessible(true);
                // The field's declared type drives conversion. For example, a NUMBER token "7" for
                // an int field becomes Integer 7, which Field.set unboxes. The field itself is
                // passed so that list fields can read their generic element type.
                Object value = readValue(field.getType(),field,null);
                try {
                    field.set(object,value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            token = nextToken();
            if(token.type == Token.COMMA){
                token = nextToken();
            }else if (token.type == Token.OBJECT_END){
                return object;
            }
        }
    }

    private Field findField(Object object,String name) {
        Class c = object.getClass();
        Field field = null;
        do{
            try {
                field = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
            if(field != null){
                return field;
            }
            c = c.getSuperclass();
        }while(c != null);
        return null;
    }

    private Object readArrayOrList(Class type,Field field, Token token) {
        Object object;
        // Arrays are collected into an ArrayList first because their length is unknown until the
        // closing bracket. Array.set then copies and unboxes each element, so [1,2] for an int[]
        // field yields int[]{1, 2}.
        if(type.isArray()){
            Class clazz = type.getComponentType();
            List list = new ArrayList();
            readList(list,clazz,token);
            object = Array.newInstance(clazz,list.size());
            for(int i = 0;i < list.size();i ++){
                Array.set(object,i,list.get(i));
            }

        }else {
            // A concrete List class is instantiated and filled directly, while the List interface
            // itself is backed by a new ArrayList. Both take their element type from the field's
            // generic argument, e.g. String for List<String>.
            if(Utils.isListType(type) && !type.isInterface()){
                object = (List)Utils.newInstance(type);
                Class subtype = Utils.getListElementType(field);
                readList((List)object,subtype,token);
            }else if(type.isInterface() && type == java.util.List.class){
                Class subtype = Utils.getListElementType(field);
                if(subtype == null){
                    failToken();
                }
                List list = new ArrayList();
                readList(list,subtype,token);
                object = list;
            }else {
                failToken();
                object = null;
            }
        }
        return object;
    }

    private List readList(List list,Class type, Token token) {
        if(token.type != Token.ARRAY_START){
            failToken();
        }
        token = nextToken();
        if(token.type == Token.ARRAY_END){
            return list;
        }
        for(;;) {
            // The first element reuses the token already read, so that token is handed to
            // readValue instead of null. Elements have no field of their own, so null is passed
            // for it.
            Object object = readValue(type, null, token);
            list.add(object);
            Token current = nextToken();
                if(current.type == Token.COMMA){
                    token = nextToken();
                }else if(current.type == Token.ARRAY_END){
                    return list;
                }else{
                    failToken();
                    break;
                }
        }
        return null;
    }


    /**
     * Integer types are parsed with decode, so hex and octal forms are accepted: "0x10" gives 16
     * and "010" gives 8. Out-of-range text such as "300" for a byte throws NumberFormatException.
     * A target type outside these six pairs, such as String, yields null.
     */
    private Object readPrimitive(Class type,Token token){
        Object object = null;
        if(type == byte.class || type == Byte.class){
            object = Byte.decode(token.value);
        }else if(type == short.class || type == Short.class){
            object = Short.decode(token.value);
        }else if(type == int.class || type == Integer.class){
            object = Integer.decode(token.value);
        }else if(type == long.class || type == Long.class){
            object = Long.decode(token.value);
        }else if(type == float.class || type == Float.class){
            object = Float.valueOf(token.value);
        }else if(type == double.class || type == Double.class){
            object = Double.valueOf(token.value);
        }
        return object;
    }

    /**
     * A scalar value is a single token. For an object or array, only brackets of the same kind are
     * counted, since the other kind is balanced inside. For {"a":[{}]} the depth goes 1, 2, 1, 0
     * and stops on the outer brace.
     */
    private void skipValue(){
        Token token = nextToken();
        int nestToken;
        int endToken;
        if(token.type == Token.OBJECT_START){
            nestToken = Token.OBJECT_START;
            endToken = Token.OBJECT_END;
        }else if(token.type == Token.ARRAY_START){
            nestToken = Token.ARRAY_START;
            endToken = Token.ARRAY_END;
        }else{
            return;
        }
        int nest = 1;
        for(;;){
            token = nextToken();
            if(token.type == nestToken){
                nest ++;
            }else if(token.type == endToken){
                nest --;
                if(nest == 0){
                    break;
                }
            }
        }
    }

    private void failToken() {
        reader.fail();
    }

    /**
     * Pass a null token to read the next one from the stream, or pass a token already fetched, as
     * readList does. STRING and BOOLEAN tokens come back as String and Boolean whatever type is
     * requested.
     */
    public Object readValue(Class type ,Field field, Token token){
        Object object = null;
        if(token == null){
            token = nextToken();
        }
        if(token.type == Token.OBJECT_START){
            object = readObject(type,token);
        }else if(token.type == Token.STRING){
            object = token.value;
        }else if(token.type == Token.NUMBER){
            object = readPrimitive(type,token);
        }else if(token.type == Token.ARRAY_START){
            object = readArrayOrList(type,field,token);
        }else if(token.type == Token.BOOLEAN){
            object = Boolean.parseBoolean(token.value);
        }else if(token.type == Token.NULL){
            // a null literal leaves the value null
        }else{
            failToken();
        }
        return object;
    }
}
