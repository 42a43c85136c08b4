/*
 * Supplies the Kinesis worker with record processors; each call builds a new KinesisProcessor,
 * which holds no state beyond its logger.
 */
package com.fendenor.infinity.api.servicerequest.stream.kinesis;

import com.amazonaws.services.kinesis.clientlibrary.interfaces.IRecordProcessor;
import com.amazonaws.services.kinesis.clientlibrary.interfaces.IRecordProcessorFactory;

public class KinesisProcessorFactory implements IRecordProcessorFactory {

	public KinesisProcessorFactory() {
		super();
	}

	@Override
	public IRecordProcessor createProcessor() {
		return new KinesisProcessor();
	}

}
