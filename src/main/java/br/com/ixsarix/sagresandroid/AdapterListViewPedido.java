/*
 * Supplies the rows of an order list view. Each row is built from the lancarpedidoviewitem layout
 * and filled with one ItemPedido's description, quantity, position and subtotal. Count, item
 * lookup and row id all index straight into the list given to the constructor, so a row's id is
 * just its position. Zero or empty values are shown as blank text rather than printed.
 */
package br.com.ixsarix.sagresandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterListViewPedido extends BaseAdapter {

	private	LayoutInflater	mInflater;
	/**
	 * The caller's list is kept by reference, so getCount and getView always read its current
	 * contents.
	 */
	private ArrayList<ItemPedido>	aItensPedido;

	public AdapterListViewPedido(Context context, ArrayList<ItemPedido> vItensPedido) {
		// Construtor
		aItensPedido = vItensPedido;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return aItensPedido.size();
	}

	@Override
	public Object getItem(int position) {
		return aItensPedido.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemPedido vItem = aItensPedido.get(position);

		// A fresh row is inflated on every call, with no parent, whether or not a recycled view
		// was passed in.
		convertView = mInflater.inflate(R.layout.lancarpedidoviewitem, null);
		((TextView)convertView.findViewById(R.id.TextViewItemDescrProduto)).setText(vItem.getDescricao());

		double vQtd = vItem.getQtd();
		// Whole quantities drop the decimal part: 3.0 shows "3", 2.5 shows "2.5", and 0 shows
		// nothing.
		if (vQtd == (int)vQtd) {
			if (vQtd == 0) {
				((TextView)convertView.findViewById(R.id.TextViewItemQtd)).setText("");
			} else {
				((TextView)convertView.findViewById(R.id.TextViewItemQtd)).setText(String.valueOf((int)vQtd));
			}
		} else {
			((TextView)convertView.findViewById(R.id.TextViewItemQtd)).setText(String.valueOf(vQtd));
		}

		// Only a positive position is shown; for example 4 gives " Pos.4 ".
		if (vItem.getPosicao()>0) {
			((TextView)convertView.findViewById(R.id.TextViewItemPosicao)).setText(" Pos." + vItem.getPosicao() + " ");
		} else {
			((TextView)convertView.findViewById(R.id.TextViewItemPosicao)).setText("");
		}

		// Subtotals under one cent stay blank. Otherwise they use two decimals, so 12.5 gives " R$
		// 12.50 ", with the decimal mark set by the default locale.
		if (vItem.getSubTotal()>=0.01) {
			((TextView)convertView.findViewById(R.id.TextViewItemSubTotal)).setText(" R$ " + String.format("%.2f", vItem.getSubTotal()) + " ");
		} else {
			((TextView)convertView.findViewById(R.id.TextViewItemSubTotal)).setText("");
		}

		return convertView;

	}

}
