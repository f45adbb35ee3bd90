/*
 * Lists the two retrieval modes that Merger accepts through setRetrieval.
 */
package org.brametro.janis.ant.prepro.merger;

public enum RetrievalMode
{
	mat_mf_mt,
	za_mf_mt;
}
