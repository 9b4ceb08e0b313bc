/*
 * Keeps a two-way, many-to-many reference map between sources A and destinations B: each pair is
 * recorded in a source-to-destinations set and a destination-to-sources set. getInstance hands out
 * one shared collection per pair of classes through a static registry.
 */
package com.zaldetra.truesight.api.dto.link;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class ReferenceCollection<A, B> {
	
	/**
	 * The registry is a static public map, so every caller that asks for the same two classes
	 * gets, and changes, the same instance.
	 */
	static public HashMap<String, ReferenceCollection<?, ?>> listLinkCollections = new HashMap<String, ReferenceCollection<?,?>>();
	
	HashMap<A, HashSet<B>> mapSrcSet = new HashMap<A, HashSet<B>>();
	HashMap<B, HashSet<A>> mapDestSet = new HashMap<B, HashSet<A>>();
	
	public static <P, Q> ReferenceCollection<P, Q> getInstance(Class<P> a, Class<Q> b){
		// The key is the two class names run together, such as "java.lang.Stringjava.lang.Integer"
		// for String and Integer; the order of the classes matters.
		final String className = (a.getName() + "" + b.getName()).intern();
		
		ReferenceCollection<?, ?> refColl = listLinkCollections.get(className);
		if(refColl == null){
			refColl = new ReferenceCollection<P, Q>();
			listLinkCollections.put(className, refColl);
		}
		
		return (ReferenceCollection<P, Q>) refColl.getClass().cast(refColl);
	}

	public void addReference(A a, B b){
		HashSet<B> setDest = mapSrcSet.get(a);
		if(setDest == null){
			setDest = new HashSet<B>();
			mapSrcSet.put(a, setDest);
		}
		
		HashSet<A> setSrc = mapDestSet.get(b);
		if(setSrc == null){
			setSrc = new HashSet<A>();
			mapDestSet.put(b, setSrc);
		}
		
		setSrc.add(a);
		setDest.add(b);
	}
	
	/**
	 * Returns the internal set itself, or null for an unknown source; changing the result changes
	 * the collection.
	 */
	public Collection<B> getDestinationReferences(A a){
		return mapSrcSet.get(a);
	}
	
	public Collection<A> getSourceReferences(B b){
		return mapDestSet.get(b);
	}
	
	public Collection<A> getAllSources(){
		return mapSrcSet.keySet();
	}
	
	public Collection<B> getAllDestinations(){
		return mapDestSet.keySet();
	}
	
	/**
	 * Returns true whenever both sides have a set, even if the pair itself was not linked. Emptied
	 * sets are kept, so their keys still appear in getAllSources and getAllDestinations.
	 */
	public boolean deleteReference(A a, B b){
		HashSet<B> setDest = mapSrcSet.get(a);
		HashSet<A> setSrc = mapDestSet.get(b);
		
		if((setSrc == null)||(setDest == null))
			return false;
		else{
			setSrc.remove(a);
			setDest.remove(b);
			return true; 
		}
	}
}
