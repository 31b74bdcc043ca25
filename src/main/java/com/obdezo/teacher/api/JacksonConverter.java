/*
 * Connects a caller-supplied Jackson ObjectMapper to Retrofit. fromBody parses a response stream
 * into the requested type, and toBody serializes a request object into JSON bytes. The same
 * mapper, with whatever configuration it was given, serves both directions.
 */
package com.obdezo.teacher.api;

import java.io.IOException;
import java.lang.reflect.Type;

import org.codehaus.jackson.map.ObjectMapper;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit 的 json 转换器，使用 jackson 的 ObjectMapper
 */
public class JacksonConverter implements Converter {

	/**
	 * Sent as the content type of every body that toBody produces.
	 */
	private static final String MIME_TYPE = "application/json; charset=UTF-8";

	private final ObjectMapper objectMapper;

	public JacksonConverter(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		try {
			// constructType keeps generic parameters, so a target such as List<Question> is parsed
			// with its element type rather than as raw maps.
			return objectMapper.readValue(body.in(), objectMapper
					.getTypeFactory().constructType(type));
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public TypedOutput toBody(Object object) {
		try {
			return new TypedByteArray(MIME_TYPE,
					objectMapper.writeValueAsBytes(object));
		} catch (IOException e) {
			// toBody cannot declare a checked exception, so a serialization failure is rethrown
			// unchecked as an AssertionError.
			throw new AssertionError(e);
		}
	}
}
