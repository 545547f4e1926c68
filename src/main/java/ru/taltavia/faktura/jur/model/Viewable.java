package ru.taltavia.faktura.jur.model;

/**
 * Логика обработки состояния "просмотрено"
 */
public interface Viewable {
    boolean isViewed();

    void setViewed();

    /**
     * Выполнение операции просмотра
     *
     * @return true - если объект ранее не был просмотрен, false - если объект уже был просмотрен
     */
    default boolean view() {
        // setViewed runs only on the first call. Later calls return false and leave the state
        // alone.
        if (!isViewed()) {
            setViewed();
            return true;
        }
        return false;
    }
}
