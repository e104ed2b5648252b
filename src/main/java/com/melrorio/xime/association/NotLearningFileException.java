/*
 * Rejects input that is not a learning file, as an IllegalArgumentException with a fixed message.
 */
package com.melrorio.xime.association;

/**
 * 不是学习文件
 *
 * @see IllegalArgumentException
 */
public
final
class NotLearningFileException extends IllegalArgumentException {
  /**
   * 不是学习文件
   */
  public
  NotLearningFileException() {
    super("不是学习文件");
  }
}
