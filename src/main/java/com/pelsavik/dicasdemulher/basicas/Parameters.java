package com.pelsavik.dicasdemulher.basicas;

/**
 * The categories offered by the filter, in the order of the dialog after "Sem Filtro".
 */
public class Parameters {
	public static final CategoriaPost[] CATEGORIAS_POST = {
			new CategoriaPost("Beleza", "beleza"),
			new CategoriaPost("Saúde", "saude"),
			new CategoriaPost("Moda", "moda"),
			new CategoriaPost("Finanças", "financas"),
			new CategoriaPost("Relacionamento", "relacionamento") };
}
