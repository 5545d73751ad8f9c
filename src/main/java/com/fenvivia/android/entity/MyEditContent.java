/*
 * Gathers text in one StringBuilder: addEditContent appends, getEditContent returns a String
 * snapshot, and clearEditContent empties the builder for reuse.
 */
package com.fenvivia.android.entity;

public class MyEditContent {
	private StringBuilder editContent=new StringBuilder();
	public MyEditContent(){

	}
	public String getEditContent() {
		return editContent.toString();
	}

	public void addEditContent(String editContent) {
		// append returns the same builder, so the assignment keeps the same object; a null
		// argument appends the text "null".
		this.editContent = this.editContent.append(editContent);
	}

	public void clearEditContent(){
		this.editContent.delete(0,editContent.length());
	}
}
