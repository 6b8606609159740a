/*
 * Supplies the search type recorded with each camera photo sent to the cropper.
 */
package com.ixsatra.search.logic.listener;

/**
 * @说明 搜索类型提供者
 **/
public interface SearchTypeProvider {

    int getSearchType();
}
