package com.solritor.phone.util;

/**
 * desc   加载更多的接口设定
 */

public interface ILoadingMore {
  /**
   * 目标view是否能向上拖动
   *
   * @return true:可以上拖,false:不能上拖
   */
  boolean isCanDragMore();

  /**
   * 是否正在加载数据
   */
  boolean isLoading();

  /**
   * 开始加载更多
   *
   * @return true: 开始加载; false: 不能加载
   */
  boolean startLoading();

  /**
   * 结束加载更多
   */
  void endLoading();
}
