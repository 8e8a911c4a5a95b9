/*
 * Defines a single yes-or-no check that implementers answer for their own data.
 */
package com.bratania.dinnertable.util;

public interface IAnalysisAlgorithm {

    /**
     * 判断事务绑定的数据是否应该传递到服务器
     */
    boolean shouldSendToServer();
}
