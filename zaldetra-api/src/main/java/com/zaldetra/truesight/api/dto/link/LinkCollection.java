/*
 * Stores Link objects so that they can be found by source, by target, or by both ends. The first
 * time a source or target is seen, it gets a sequential number starting at 1 from its own counter.
 * The two numbers are packed into one long key into finalList, an insertion-ordered map. Each
 * side's LinkPartIndex also records the numbers of the other side's partners, so getLinksOfA and
 * getLinksOfB rebuild keys without scanning every link. Adding a link for a pair that already
 * exists replaces the stored link while keeping its original position.
 */
package com.zaldetra.truesight.api.dto.link;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LinkCollection<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Larger than any int, so intA*MULTIPLIER+intB gives a distinct long for each pair of positive
	 * numbers. For example, source 3 and target 7 give 30000000007.
	 */
	public static final long MULTIPLIER = 10000000000L;
	
	/**
	 * hashCode returns the assigned number, which the collection uses as the side's identifier in
	 * packed keys; setLinkHashCodes holds the numbers of the partners on the opposite side.
	 */
	class LinkPartIndex<T> implements Serializable {
		
		int index;		
		Map<Integer, Integer> linkIndex = new HashMap<Integer, Integer>();
		HashSet<Integer> setLinkHashCodes = new HashSet<Integer>();
		
		public LinkPartIndex(int index){
			this.index = index;
		}
		
		public int hashCode(){
			return index;
		}
		
		public void addLinkIndex(int intT){
			setLinkHashCodes.add(intT);
		}
		
		public Set<Integer> getLinkIndex(){
			return setLinkHashCodes;
		}
		
		public boolean deleteLinkIndex(int intT){
			 return setLinkHashCodes.remove(intT);
		}
	}
	
	/**
	 * The key is the packed pair number and the value is the last link added for that pair; a
	 * LinkedHashMap keeps getAllLinks in first-insertion order.
	 */
	LinkedHashMap<Long, Link<A, B>> finalList = new LinkedHashMap<Long, Link<A,B>>();
					
	HashMap<A, LinkPartIndex<A>> interHashMapA = new HashMap<A, LinkPartIndex<A>>();
	
	HashMap<B, LinkPartIndex<B>> interHashMapB = new HashMap<B, LinkPartIndex<B>>();	
	
	/**
	 * These only increase; deleteLink leaves the object-to-number entries in place, so an object
	 * that is linked again keeps its old number.
	 */
	int iIntA = 0; 
	int iIntB = 0;
	
	private Long getLinkHashValue(Integer intA, Integer intB){
		return new Long(intA)*MULTIPLIER + intB;
	}
	
	public void addLink(Link<A, B> link){
		// Matching ends relies on the equals and hashCode of A and B, so two equal source objects
		// share one number.
		LinkPartIndex<A> linkPartA = interHashMapA.get(link.getSourceObject());
		if(linkPartA == null){
			iIntA++;
			linkPartA = new LinkPartIndex<A>(iIntA);			
			interHashMapA.put(link.getSourceObject(), linkPartA);
		}
		
		LinkPartIndex<B> linkPartB = interHashMapB.get(link.getTargetObject());
		if(linkPartB == null){
			iIntB++;
			linkPartB = new LinkPartIndex<B>(iIntB);			
			interHashMapB.put(link.getTargetObject(), linkPartB);
		}
		
		finalList.put(getLinkHashValue(linkPartA.hashCode(), linkPartB.hashCode()), link);		
		linkPartA.addLinkIndex(linkPartB.hashCode());
		linkPartB.addLinkIndex(linkPartA.hashCode());
	}
	
	/**
	 * Returns null for an object that was never added, but an empty list for one whose links have
	 * all been deleted.
	 */
	public Collection<Link<A, B>> getLinksOfA(A a){
		LinkPartIndex<A> linkPartA = interHashMapA.get(a);
		if(linkPartA == null)
			return null;
		
		ArrayList<Link<A, B>> retLinks = new ArrayList<Link<A, B>>();
		Integer intA = new Integer(linkPartA.hashCode());
		for(Integer intB : linkPartA.getLinkIndex()){
			retLinks.add(finalList.get(getLinkHashValue(intA, intB)));
		}
		
		return retLinks;
	}
	
	public Collection<Link<A, B>> getLinksOfB(B b){
		LinkPartIndex<B> linkPartB = interHashMapB.get(b);
		if(linkPartB == null)
			return null;
		
		ArrayList<Link<A, B>> retLinks = new ArrayList<Link<A, B>>();
		Integer intB = new Integer(linkPartB.hashCode());
		for(Integer intA : linkPartB.getLinkIndex()){
			retLinks.add(finalList.get(getLinkHashValue(intA, intB)));
		}
		
		return retLinks;
	}
	
	/**
	 * A null result covers both an unknown end and two known ends that were never linked together.
	 */
	public Link<A, B> getLink(A a, B b){
		LinkPartIndex<A> linkPartA = interHashMapA.get(a);
		LinkPartIndex<B> linkPartB = interHashMapB.get(b);
		
		if((linkPartA == null)||(linkPartB == null))
			return null;
		
		return finalList.get(getLinkHashValue(linkPartA.hashCode(), linkPartB.hashCode()));
	}
	
	public Collection<Link<A, B>> getAllLinks(){
		return new ArrayList<Link<A,B>>(finalList.values());
	}
	
	/**
	 * Removal is by the link's ends, not by the instance, so this removes whichever link is stored
	 * for an equal source and target. It returns false when either end is unknown or the pair is
	 * not linked, and leaves both index sets unchanged in that case.
	 */
	public boolean deleteLink(Link<A,B> link){
		LinkPartIndex<A> linkPartA = interHashMapA.get(link.getSourceObject());
		LinkPartIndex<B> linkPartB = interHashMapB.get(link.getTargetObject());
		
		if((linkPartA == null)||(linkPartB == null)){
			return false;
		}else{
			boolean valPartDelete = true;
			valPartDelete = linkPartA.deleteLinkIndex(linkPartB.hashCode());
			if(!valPartDelete) // if first part fails for whatever reason, return immediately
				return false;
			valPartDelete = linkPartB.deleteLinkIndex(linkPartA.hashCode());
			if(!valPartDelete){ // if second part fails for whatever reason, undo first one too
				linkPartA.addLinkIndex(linkPartB.hashCode());
				return false;
			}else{
				finalList.remove(getLinkHashValue(linkPartA.hashCode(), linkPartB.hashCode()));				
				return true;				
			}
		}
	}

}
