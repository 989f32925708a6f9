// Stand-in for the GPRO platform's CmdListMergeStrategy: how a list value reaches the command line.
package com.calvetro.workflow;

public enum CmdListMergeStrategy {
	/** the switch before every item: "-sw a -sw b" */
	Repeat,
	/** the switch once, items joined by the merger separator: "-sw a,b" */
	Once
}
