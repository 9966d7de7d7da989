/*
 * Stand-in for IK Analyzer 3.2's IKSimilarity, the release for Lucene 3.0, which Maven Central does
 * not serve. It scores as Lucene's DefaultSimilarity does.
 */
package org.wltea.analyzer.lucene;

import org.apache.lucene.search.DefaultSimilarity;

public class IKSimilarity extends DefaultSimilarity {

	private static final long serialVersionUID = 1L;
}
