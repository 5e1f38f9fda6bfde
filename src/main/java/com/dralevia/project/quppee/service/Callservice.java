/*
 * Each create call builds a new RestAdapter and returns a MyApi whose methods post to paths under
 * the endpoint. The backend.url property is read when create runs, so changing it afterwards only
 * affects clients made later. StringConverter turns each reply into a String whatever type the
 * method declares, which is what lets MyApi's callbacks take Callback<String>.
 */
package com.dralevia.project.quppee.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Builds the MyApi client. The JVM system property "backend.url" (e.g.
 * http://127.0.0.1:8080/api), when set, replaces the base URL of every call, create(url) included.
 */
public class Callservice {

    public static final String URL = "https://app-backend.example/api";

    public static MyApi create() {
        return create(URL);
    }

    public static MyApi create(String url) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("backend.url", url))
                .setConverter(new StringConverter())
                .build();
        return restAdapter.create(MyApi.class);
    }

    /**
     * Hands each reply body over as a UTF-8 String.
     */
    private static class StringConverter implements Converter {

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                InputStream in = body.in();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole reply is gathered in 4096-byte chunks before decoding, so a multi-byte
                // character split between chunks is still decoded correctly.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return out.toString("UTF-8");
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // String.valueOf turns a null object into the text "null".
            return new TypedString(String.valueOf(object));
        }
    }
}
