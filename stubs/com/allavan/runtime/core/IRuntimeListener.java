// Stand-in for the platform's runtime listener interface.
package com.allavan.runtime.core;

public interface IRuntimeListener {

	void start(RuntimeEvent envent);

	void stop(RuntimeEvent envent);
}
