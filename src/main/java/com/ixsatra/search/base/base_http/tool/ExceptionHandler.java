/*
 * Contract for turning any throwable raised by a request into a NetThrowable.
 */
package com.ixsatra.search.base.base_http.tool;

import com.ixsatra.search.base.base_http.exception.NetThrowable;

/**
 * 标准的http异常处理的类，将异常转换成{@link NetThrowable}
 */
public interface ExceptionHandler {
    NetThrowable convert(Throwable ex);
}
