package it.csi.jsf.web.pool;

/**
 * Holds the pool its subclasses get connections from; the no-argument constructor leaves it null
 * until setGenericPool is called.
 */
public abstract class BeanDAO {

	private GenericPool genericPool;
	
	public BeanDAO(){
	}
	public BeanDAO(GenericPool genericPool){
		this.genericPool=genericPool;
	}
	
	/**
	 * Consente di valorizzare il sistema di pooling delle connessioni
	 * @param genericPool
	 */
	public void setGenericPool(GenericPool genericPool){
		this.genericPool=genericPool;
	}
	/**
	 * Consente di ottenere il genericPool
	 * @return
	 */
	public GenericPool getGenericPool(){
		return this.genericPool;
	}
	
}
