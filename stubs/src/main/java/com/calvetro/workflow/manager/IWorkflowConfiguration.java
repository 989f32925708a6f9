// Stand-in for the GPRO platform's experiment configuration: what fills a pipeline's starter from the user's experiment.
package com.calvetro.workflow.manager;

import com.calvetro.workflow.ISWFJob;

public interface IWorkflowConfiguration {

	/** Takes one value of the experiment, by the key of the starter variable it goes to. */
	void setValue(String key, String value);

	/** Puts the experiment into the starter's variables; null, or a message saying why the pipeline cannot start. */
	String configure(ISWFJob starter);
}
