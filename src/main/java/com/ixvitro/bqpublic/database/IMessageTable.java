package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

/**
 * Contract for one table per message kind. cursorToItem reads only the cursor's current row and
 * does not move it.
 */
public interface IMessageTable<T> {

    /**
     * 向消息表中插入新的消息
     *
     * @param item 要插入的消息对象
     * @return 最新的ID
     */
    public long addItem(T item);

    /**
     * 插入多个消息的方法
     *
     * @param results List的item
     */
    public void addItems(List<T> results);

    /**
     * 将Cursor当前行转换成消息对象
     *
     * @param cursor
     * @return
     */
    public T cursorToItem(Cursor cursor);

    /**
     * 将消息对象转换成ContentValues对象
     *
     * @param result 要转换的消息对象
     * @return
     */
    public ContentValues itemToContentValues(T result);

    /**
     * 根据field查找关联的对象Items
     *
     * @param field
     * @param value
     * @return
     */
    public List<T> getItemsByField(String field, String value);

    /**
     * 删除一个记录
     *
     * @param result 要删除的记录
     */
    public void removeItem(T result);

    /**
     * 根据关联字段删除Item
     *
     * @param field
     * @param value
     */
    public void removeItemsByField(String field, String value);

    /**
     * 删除column上与value列表中各值对应的记录
     *
     * @param column
     * @param value
     */
    public void removeItemsByField(String column, List<String> value);

    /**
     * 修改Item
     *
     * @param result
     */
    public void updateItem(T result);

    /**
     * 批量修改消息对象
     *
     * @param results
     */
    public void updateMultipleItems(List<T> results);

    public List<T> getAllItem();

    /**
     * 根据ID修改对应记录的指定字段
     *
     * @param id
     * @param field
     * @param value
     */
    public void updateItemField(Long id, String field, String value);
}
