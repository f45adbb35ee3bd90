package org.brametro.janis.ui.selection;

/**
* Possible nodes in the SelectionTree.
*/
public enum SelectionTreeLevel {
	
	//order reflects the default display preferences
	/** Connection level */
	BASE_LEVEL,
	/** Datatype level */
	DATATYPE_LEVEL,
	/** EvaluationLabel level */
	DATASET_LEVEL,
	/** Category level */
	CATEGORY_LEVEL,
	/** Material Label level */
	MATERIAL_LEVEL,
	/** Reaction level */
	DATABLOCK_LEVEL,
	/** Outmost data level */
	DATA_0_LEVEL;

    /**
     * Returns a display label, not the constant name; code that needs the constant name must use
     * name(). The default branch is reached only if a constant without a case is added.
     */
    public String toString() {
        switch (this) {
            case BASE_LEVEL : return "Base";
            case DATATYPE_LEVEL : return  "Datatype (Radioactive, Interaction,...)";
            case DATASET_LEVEL : return  "Evaluation (JEF-2.2, JEFF-3.1,...)";
            case CATEGORY_LEVEL : return  "Category (Cross, Angular,...)";
            case MATERIAL_LEVEL : return  "Material";
            case DATABLOCK_LEVEL : return  "Reaction";
            case DATA_0_LEVEL : return  "Data";
            default :return super.toString();
        }
    }
}
