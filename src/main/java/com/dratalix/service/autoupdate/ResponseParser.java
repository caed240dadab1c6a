/*
 * Implemented by callers and passed to AppUpdate's checks to read the reply.
 */
package com.dratalix.service.autoupdate;

/**
 * 把版本检查的返回文本解析成 Version，无法解析时返回 null。
 */
public interface ResponseParser {

	Version parser(String text);
}
