package ru.taltavia.faktura.chat.models;

/**
 * A message that shows a picture; the image holder loads it from this url.
 */
public interface MessageContentTypeImage {

    String getImageUrl();
}
