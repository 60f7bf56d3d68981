/*
 * Holds one line of an order: the product, its quantity, unit price and subtotal, up to five
 * observation id/description pairs, its group and its table position. All state is set through the
 * constructor and changed through plain setters. Nothing is derived or checked, so the subtotal
 * stays whatever was passed in, even after setQtd or setValorUnitario.
 */
package br.com.ixsarix.sagresandroid;

// Declarando a classe com o construtor
public class ItemPedido {
	
	private int vProdutoId;
	private String vCodigo;
	private String vDescricao;
	/**
	 * The three amounts are boxed Double fields, but their getters return double, so they must not
	 * be null: getQtd, getValorUnitario or getSubTotal would throw NullPointerException when
	 * unboxing a null.
	 */
	private Double vQtd;
	private Double vValorUnitario;
	private Double vSubTotal;
	/**
	 * Five fixed slots pair an observation id with its description; id slot n goes with
	 * description slot n, and each pair has its own getter and setter.
	 */
	private int vObs1Id;
	private String vDescrObs1;
	private int vObs2Id;
	private String vDescrObs2;
	private int vObs3Id;
	private String vDescrObs3;	
	private int vObs4Id;
	private String vDescrObs4;
	private int vObs5Id;
	private String vDescrObs5;
	/**
	 * Stored as given and returned by getGrupoId; no lookup or validation happens here.
	 */
	private int vGrupoId;
	/**
	 * Table position (seat) the item is for, shown as " Pos.N " in the order list; 0 when no
	 * position is used.
	 */
	private int vPosicao;	
	
	//----------------------------------	
	/** Construtor */
	public ItemPedido (
			int pProdutoId,
			String pCodigo,
			String pDescricao,
			Double pQtd,
			Double pValorUnitario,
			Double pSubTotal,
			int pObs1Id, 
			String pDescrObs1,
			int pObs2Id,
			String pDescrObs2,
			int pObs3Id,
			String pDescrObs3,
			int pObs4Id,
			String pDescrObs4,
			int pObs5Id,
			String pDescrObs5,
			int pGrupoId,
			int pPosicao
	) {
		this.vProdutoId = pProdutoId;
		this.vCodigo = pCodigo;
		this.vDescricao = pDescricao;
		this.vQtd = pQtd;
		this.vValorUnitario = pValorUnitario;
		this.vSubTotal = pSubTotal;
		this.vObs1Id = pObs1Id;
		this.vDescrObs1 = pDescrObs1;
		this.vObs2Id = pObs2Id;
		this.vDescrObs2 = pDescrObs2;
		this.vObs3Id = pObs3Id;
		this.vDescrObs3 = pDescrObs3;
		this.vObs4Id = pObs4Id;
		this.vDescrObs4 = pDescrObs4;
		this.vObs5Id = pObs5Id;
		this.vDescrObs5 = pDescrObs5;
		this.vGrupoId = pGrupoId;
		this.vPosicao = pPosicao;
	}
	//----------------------------------	

	public int getProdutoId() {
		return vProdutoId;
	}
	
	public void setProdutoId(int pProdutoId) {
		vProdutoId = pProdutoId;
	}
	
	public String getCodigo() {
		return vCodigo;
	}
	
	public void setCodigo(String pCodigo) {
		vCodigo = pCodigo;
	}
		
	public String getDescricao() {
		return vDescricao;
	}

	public void setDescricao(String pDescricao) {
		vDescricao = pDescricao;
	}
	
	/**
	 * Unboxes vQtd, so the null rule on the amount fields applies; the same holds for the other
	 * two amount getters.
	 */
	public double getQtd() {
		return vQtd;
	}
	
	/**
	 * The double argument is autoboxed into the Double field, so a value stored through a setter
	 * is never null.
	 */
	public void setQtd(double pQtd) {
		vQtd = pQtd;
	}
	
	public double getValorUnitario() {
		return vValorUnitario;
	}
	
	public void setValorUnitario(double pValorUnitario) {
		vValorUnitario = pValorUnitario;
	}		
	
	public double getSubTotal() {
		return vSubTotal;
	}
	
	public void setSubTotal(double pSubTotal) {
		vSubTotal = pSubTotal;
	}
	
	public int getObs1Id() {
		return vObs1Id;
	}
	
	public void setObs1Id(int pObs1Id) {
		vObs1Id = pObs1Id;
	}
	
	public String getDescrObs1() {
		return vDescrObs1;
	}
	
	public void setDescrObs1(String pDescrObs1) {
		vDescrObs1 = pDescrObs1;
	}
	
	public int getObs2Id() {
		return vObs2Id;
	}
	
	public void setObs2Id(int pObs2Id) {
		vObs2Id = pObs2Id;
	}
	
	public String getDescrObs2() {
		return vDescrObs2;
	}
	
	public void setDescrObs2(String pDescrObs2) {
		vDescrObs2 = pDescrObs2;
	}
	
	public int getObs3Id() {
		return vObs3Id;
	}
	
	public void setObs3Id(int pObs3Id) {
		vObs3Id = pObs3Id;
	}	
	
	public String getDescrObs3() {
		return vDescrObs3;
	}
	
	public void setDescrObs3(String pDescrObs3) {
		vDescrObs3 = pDescrObs3;
	}

	public int getObs4Id() {
		return vObs4Id;
	}

	public void setObs4Id(int pObs4Id) {
		vObs4Id = pObs4Id;
	}
	
	public String getDescrObs4() {
		return vDescrObs4;
	}
	
	public void setDescrObs4(String pDescrObs4) {
		vDescrObs4 = pDescrObs4;
	}	

	public int getObs5Id() {
		return vObs5Id;
	}

	public void setObs5Id(int pObs5Id) {
		vObs5Id = pObs5Id;
	}
	
	public String getDescrObs5() {
		return vDescrObs5;
	}
	
	public void setDescrObs5(String pDescrObs5) {
		vDescrObs5 = pDescrObs5;
	}		
		
	public int getGrupoId() {
		return vGrupoId;
	}
	
	public void setGrupoId(int pGrupoId) {
		vGrupoId = pGrupoId;
	}	
	
	public int getPosicao() {
		return vPosicao;
	}
	
	public void setPosicao(int pPosicao) {
		vPosicao = pPosicao;
	}	
	
}
