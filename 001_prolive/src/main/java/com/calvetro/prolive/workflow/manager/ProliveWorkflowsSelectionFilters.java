/*
 * Adds a Variant Type filter and a matching table column to the workflow selection view.
 * addCommonsFilters lays out a row holding a group of three check boxes. Each toggle adds or
 * removes the box label in the tag set of the filter group stored under
 * FILTERS_GROUP_VARIANT_TYPE_KEY in the inherited filtersGroups, then calls notifyListner.
 * getColumnText fills column index 4 by joining the template's matching tags.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.BasicWorkflowSelectionViewfilters;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableColumn;

@Creatable
public class ProliveWorkflowsSelectionFilters extends BasicWorkflowSelectionViewfilters {

	public ProliveWorkflowsSelectionFilters() {
		super();
		 
		System.err.println("WorkflowsSelectionFilters");
	}


	/**
	 * These labels are both the button text and the tag names. The listener uses a button's text
	 * as the tag, and getColumnText checks the same strings, so renaming one changes which
	 * templates match.
	 */
	private static String VT_SV = "SV";
	private static String VT_CNV = "CNV";
	private static String VT_SMALL_VARS = "Small Variants";
	
	final static String FILTERS_GROUP_VARIANT_TYPE_KEY = "FILTERS_GROUP_VARIANT_TYPE_KEY"; 


	protected void addCommonsFilters(Group filterGroup) {
		Composite row = new Composite(filterGroup, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.fill = true;
		rowLayout.justify = true;
		rowLayout.marginHeight = 5;
		rowLayout.marginWidth = 5;
		row.setLayout(rowLayout);

		addVariantTypeFilter(row);
	}

	private void addVariantTypeFilter(Composite row) {

		// The group is registered before any button exists, so when a box is clicked the
		// listener's lookup by this key finds it.
		filtersGroups.put(FILTERS_GROUP_VARIANT_TYPE_KEY, new FiltersGroup());

		Group variantTypeGroup = new Group(row, SWT.NONE);
		variantTypeGroup.setLayout(new RowLayout(SWT.VERTICAL));
		variantTypeGroup.setText("Variant Type");

		// Toggles the clicked variant type tag in the filter group
		SelectionListener selectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.widget;
				String tag = source.getText();
				if(source.getSelection()) {
					filtersGroups.get(FILTERS_GROUP_VARIANT_TYPE_KEY).hasTags.add(tag);
				}else {
					filtersGroups.get(FILTERS_GROUP_VARIANT_TYPE_KEY).hasTags.remove(tag);
				} 
				// This is called after the tag set changes, so listeners act on the updated
				// filter.
				notifyListner();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};


		Button button = new Button(variantTypeGroup, SWT.CHECK);
		button.setText(VT_SV);
		button.addSelectionListener(selectionListener);
		selectedBtns.add(button);
		
		button = new Button(variantTypeGroup, SWT.CHECK);
		button.setText(VT_CNV);
		button.addSelectionListener(selectionListener);
		selectedBtns.add(button);
		
		button = new Button(variantTypeGroup, SWT.CHECK);
		button.setText(VT_SMALL_VARS);
		button.addSelectionListener(selectionListener);
		selectedBtns.add(button);
		
	}
	@Override
	public void addSelectionTableViewerColumns(TableViewer tableViewer) {
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, 8);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Variant Type");   
		tblclmn.setWidth(150);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER); 

	}
	public String getColumnText(WorkflowTemplate wf, int columnIndex) {

		// Only column index 4 gets text, and any other index yields an empty string. A template
		// tagged SV and Small Variants gives "SV / Small Variants", and one with none of the three
		// tags gets an empty cell.
		if(columnIndex == 4) {			

			String reTag = "" ;
			if (wf.getMetadata().hasTag(VT_SV)) {
				reTag += VT_SV;				
			}
			if ( wf.getMetadata().hasTag(VT_CNV) ) {
				// The separator is added only when an earlier tag is already in the string.
				reTag += (reTag.isEmpty()? "": " / " );
				reTag += VT_CNV;
			}
			if (wf.getMetadata().hasTag(VT_SMALL_VARS)) {
				reTag += (reTag.isEmpty()? "": " / " );
				reTag += VT_SMALL_VARS;
			}

			return reTag;
		}

		return "";
	}

}
