/*
 * Holds the state of a load: a Status plus the data or error details that go with it. The factory
 * methods fill only the fields that matter for loading or success, and leave code at 0 and
 * message, exception and parameterValues null.
 */
package ru.taltavia.faktura.jur.api.network;

import java.util.Map;

import ru.taltavia.faktura.network.exception.CustomRequestException;

public class Resource<T> {
    public Status status;
    public T data;
    public int partSize;
    public int code;
    public String message;
    public CustomRequestException exception;
    public Map<String, String> parameterValues;

    public Resource(Status status, T data, int partSize, int code, String message, CustomRequestException exception,
                    Map<String, String> parameterValues) {
        this.status = status;
        this.data = data;
        this.partSize = partSize;
        this.code = code;
        this.message = message;
        this.exception = exception;
        this.parameterValues = parameterValues;
    }

    public static <S> Resource<S> loadingResource() {
        return new Resource<>(Status.LOADING, null, 0, 0, null, null, null);
    }

    public static <S> Resource<S> successResource(S data, int partSize) {
        return new Resource<>(Status.SUCCESS, data, partSize, 0, null, null, null);
    }

    public enum Status {
        SUCCESS, LOADING, ERROR
    }
}
