/*
 * Lets Retrofit map a response body whose content length is zero to null; every other body goes to
 * the converter registered after this factory.
 */
package com.utilities

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * [NullOnEmptyConverterFactory] is used for empty response body while using
 * Retrofit
 */
class NullOnEmptyConverterFactory : Converter.Factory() {
    /**
     * An unknown length (-1) is not zero, so such a body still reaches that next converter.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation?>,
        retrofit: Retrofit
    ) =
        retrofit.nextResponseBodyConverter<Any?>(
            this,
            type,
            annotations
        ).let { nextResponseBodyConverter ->
            Converter<ResponseBody, Any?> { body ->
                if (body.contentLength() == 0L) null else nextResponseBodyConverter.convert(body)
            }
        }
}
