// Stand-in for the GPRO platform's IListVariableDescriptor: a descriptor whose value is a list.
package com.calvetro.workflow;

public interface IListVariableDescriptor {

	void setCmdListMergeStrategy(CmdListMergeStrategy strategy);
}
